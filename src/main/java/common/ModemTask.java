/*
 * Runs a modem console session in the background: it connects to the local station or, when
 * Mux.calledStationNum is nonzero, to a remote one, then checks that the downloaded mux id matches
 * Upload.muxId. After that it loops until inModemCom is cleared, acting on each command the
 * console flags through ModemControl.command and commandReceived. G, Z, T and P have built-in
 * request sequences; any other text is relayed to the slot one character per exchange. Output is
 * published and written to ModemControl.textArea in process. stop sets the shared ExceptionMessage
 * and static flags that every retry loop checks, and the DONE listener then runs postAction.
 */
package common;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import javax.swing.SwingWorker;

public class ModemTask extends SwingWorker<Boolean,String> {

 /**
  * Retry budget for executeCommand, readAnswer and the relay polling loop.
  */
 static final int STAY_DONE=10;
 ActionListener postAction=null;
 static boolean resetAlarm=false;
 int selfStationNumber;
 LocalSession lcl;
 /**
  * Last reply from lcl, shared by all helpers and overwritten by every request, so indexes must be
  * read before the next call.
  */
 short ans[];
 /**
  * Shared retry counter; each loop or helper resets it before use.
  */
 int tries;
 static boolean alldone=false;
 static boolean inModemCom=true;

 Calendar cal=new GregorianCalendar();
  
  /**
   * Clears the shared cancel flags left by an earlier task, so a new session starts uncanceled.
   */
  public ModemTask(){
   ExceptionMessage.canceled=false;
   ExceptionMessage.endlessDone=false;
   addPropertyChangeListener(new PropertyChangeListener() {
    @Override
     public void propertyChange(PropertyChangeEvent event) {
      switch (event.getPropertyName()) {
       case "state":
          switch ((StateValue) event.getNewValue()) {
            // postAction is set only by stop, so a task that ends without stop runs nothing here.
            case DONE:
		if(postAction!=null)
		 postAction.actionPerformed(new ActionEvent(this,ActionEvent.ACTION_PERFORMED,"modem"));
            break;
          }
        break;
      }
     }
   });
  }
  
  public void stop(ActionListener _postAction){
   postAction=_postAction;
   ExceptionMessage.endlessDone=false;
   // Setting canceled makes every retry loop and helper return false at its next check; inModemCom
   // and alldone end the command loop and the relay loop.
   ExceptionMessage.canceled=true;
   alldone=true;
   inModemCom=false;
   cancel(true);
  }

  @Override
  protected Boolean doInBackground() throws Exception {
   // getTimeString reads cal, so hours are shown in this zone.
   cal.setTimeZone(TimeZone.getTimeZone("Europe/Sofia"));

   inModemCom=true;
   lcl=new LocalSession();
   CommonDeviceCommands cmd=new CommonDeviceCommands(lcl);
   tries=20;
   do{
    if(ExceptionMessage.canceled) return false;
    if(Mux.calledStationNum==0){
     try {
      selfStationNumber=cmd.startLocalCommandSequence(true);
      ExceptionMessage.clearmsg();
      tries=0;
     }catch(CommunicationError ex){
      ExceptionMessage.msg(ex.toString());
      if(--tries==0) return false;
     }
    }else{
     try {
      selfStationNumber=cmd.startRemoteCommandSequence(Mux.calledStationNum,Mux.txrxHDLC-1,true);
      ExceptionMessage.clearmsg();
      tries=0;
     }catch(CommunicationError ex){
      ExceptionMessage.msg(ex.toString());
      if(--tries==0) return false;
     }
    }
   }while(tries!=0);

   tries=20;
   do{
    if(ExceptionMessage.canceled) return false;
    try {
     ans=lcl.downloadCheck();
     // Low byte is XORed with Mux.xorId and high byte weighted by 256; e.g. (ans[4]^xorId)=3 and
     // ans[5]=1 give 259.
     Download.muxId=(ans[4]^Mux.xorId)+256*ans[5];
     ExceptionMessage.clearmsg();
     tries=0;
     if((Download.muxId!=Upload.muxId)&(!Mux.ignorePass)){
      ExceptionMessage.endlessDone=true;
      // An id equal to the uploaded one with its low byte inverted means the other configuration
      // is active; e.g. 0x1234 matches 0x12CB.
      if((Download.muxId^0xff)!=Upload.muxId)
       ExceptionMessage.msg("Receive configuration at first!");
      else
       if(Mux.backupCfg)
        ExceptionMessage.msg("Configuration was changed to MAIN. Upload MAIN configuration at first!");
       else ExceptionMessage.msg("Configuration was changed to BACKUP. Upload BACKUP configuration at first!");
      return false;
     }
    }catch(CommunicationError ex){
     ExceptionMessage.msg(ex.toString());
     if(--tries==0) return false;
    }
   }while(tries!=0);

   // Clears the progress text once connected, before the console takes over.
   ExceptionMessage.taskOutput.replaceRange("",0,ExceptionMessage.taskOutput.getDocument().getLength());
   ModemControl.textArea.requestFocus();
while(inModemCom){
   if(ModemControl.commandReceived){
    Mux.rb.delay(100);
    // An empty chunk makes process clear the console before the command's output.
    publish("");

    if(ModemControl.command.substring(0,1).equalsIgnoreCase("G")){
     // "G\n" keeps 255, "G-\n" gives 254, and "G12\n" parses "12" to 12; values above 95 are
     // capped, and unparsable text keeps 255.
     short mm=255;
     if(!ModemControl.command.substring(1,2).equalsIgnoreCase("\n")){
      if(ModemControl.command.substring(1,2).equalsIgnoreCase("-"))
       mm=254;
      else{
       String st=ModemControl.command.substring(1,ModemControl.command.length()-1);
       try {
        mm=(short)Integer.parseInt(st.trim());
        if(mm>95) mm=95;
       }catch(java.lang.NumberFormatException e){
       };
      }
     }

     if(ModemControl.twoHDSL)
      if(!executeCommand(new short[]{(short)ModemControl.slot,9,0,(short)(48+ModemControl.port),5}))
       return false;
     if(!executeCommand(new short[]{(short)ModemControl.slot,9,mm,6,5}))
      return false;
     if(!readAnswer((short)249))
      return false;
     // Counts are two bytes, low in ans[6] and high in ans[7]; 10 and 1 give 266.
     publish("ES "+(ans[6]+256*ans[7])+"\n");
     if(!executeCommand(new short[]{(short)ModemControl.slot,9,mm,4,5}))
      return false;
     if(!readAnswer((short)251))
      return false;
     publish("UAS "+(ans[6]+256*ans[7])+"\n");
    }else if(ModemControl.command.substring(0,1).equalsIgnoreCase("Z")){
     if(ModemControl.twoHDSL)
      if(!executeCommand(new short[]{(short)ModemControl.slot,9,0,(short)(48+ModemControl.port),5}))
       return false;
     if(!executeCommand(new short[]{(short)ModemControl.slot,9,19,19,5}))
      return false;
    }else if(ModemControl.command.substring(0,1).equalsIgnoreCase("T")){
     if(ModemControl.twoHDSL)
      if(!executeCommand(new short[]{(short)ModemControl.slot,9,0,(short)(48+ModemControl.port),5}))
       return false;
     if(!executeCommand(new short[]{(short)ModemControl.slot,9,20,20,5}))
      return false;
     if(!readAnswer((short)235))
      return false;
     publish("TIME "+ans[7]+":"+ans[6]+"\n");
    }else if(ModemControl.command.substring(0,1).equalsIgnoreCase("P")){
     // "P0" reads intervals 0–47; any other text reads 48–95.
     int w=1;
     if(ModemControl.command.substring(1,2).equalsIgnoreCase("0")) w=0;
     if(ModemControl.twoHDSL)
      if(!executeCommand(new short[]{(short)ModemControl.slot,9,0,(short)(48+ModemControl.port),5}))
       return false;
     if(!executeCommand(new short[]{(short)ModemControl.slot,9,20,20,5}))
      return false;
     if(!readAnswer((short)235))
      return false;
     publish("TIME-ES/UAS");
     long curTime=System.currentTimeMillis();
     // The reply gives hours in ans[7] and minutes in ans[6]; subtracting that span from now gives
     // the wall-clock start of interval 0.
     long hdslTime=(ans[7]*3600+ans[6]*60)*1000;
     long startMeasTime=curTime-hdslTime;
     for(int i=w*48;i<=w*48+47;i++){
      if(!executeCommand(new short[]{(short)ModemControl.slot,9,(short)i,6,5}))
       return false;
      if(!readAnswer((short)249))
       return false;
      int esLow=ans[6];
      int esHigh=ans[7];
      if(!executeCommand(new short[]{(short)ModemControl.slot,9,(short)i,4,5}))
       return false;
      if(!readAnswer((short)251))
       return false;
      if((i%3)==0) publish("\n");
      // Each interval is 900000 ms (15 minutes), so i=4 is labelled one hour after the start;
      // every third entry starts a new row.
      publish(getTimeString(startMeasTime+i*900000L)+"-"+(esLow+256*esHigh)+"/"+(ans[6]+256*ans[7])+"\t");
     }
     publish("\nCURRENT TIME "+getTimeString(curTime));
    }else{
     // The last character of the command is dropped and the rest is framed with \001 and \r.
     String cmdstr="\001"+ModemControl.command.substring(0,ModemControl.command.length()-1)+"\r";
     String line="";
     alldone=false;
     String newLine="";
     boolean first=true;
     int b=0;
     int chk=0;
     int key=0;
     int inv=0;
     if(ModemControl.twoHDSL)
      if(!executeCommand(new short[]{(short)ModemControl.slot,9,0,(short)(48+ModemControl.port),5}))
       return false;
     if(!executeCommand(new short[]{(short)ModemControl.slot,9,20,20,5}))
      return false;
     if(!readAnswer((short)235))
      return false;
     Mux.rb.delay(200);

     if(ModemControl.twoHDSL)
      if(!executeCommand(new short[]{(short)ModemControl.slot,9,0,(short)(48+ModemControl.port),5}))
       return false;

     if(!executeCommand(new short[]{(short)ModemControl.slot,9,0,1,5}))
      return false;
     Mux.rb.delay(200);
     do{
      tries=STAY_DONE;
      do{
       if(ExceptionMessage.canceled) return false;
       try {
        ans=lcl.higherLayer((short)7,new short[]{(short)ModemControl.slot});
        ExceptionMessage.clearmsg();
        tries=0;
       }catch(CommunicationError ex){
        ExceptionMessage.msg(ex.toString());
        if(--tries==0) return false;
       }
      }while(tries!=0);

      // A change in ans[7] since the last poll marks a new character in ans[6]; the first poll
      // only records ans[7].
      if((b!=ans[7])&!first){
       if(ans[6]==0x0a) ans[6]=0;
       // A carriage return ends a line; a line reading OK or ERROR ends the relay loop.
       if(ans[6]==0x0d){
        chk++;
        key=7;
        if(line.equalsIgnoreCase("OK")||line.equalsIgnoreCase("ERROR")){
         alldone=true;
         publish("\n");
        }
        newLine="\n";
        line="";
       }else if(ans[6]!=0){
        publish(newLine+(char)ans[6]);
        newLine="";
        line=line+(char)ans[6];
       }
      }
      b=ans[7];
      first=false;

      // One command character is sent per pass with chk advanced; once cmdstr is empty, key and
      // chk keep their last values unless a line ended.
      if(cmdstr.length()!=0){
       key=cmdstr.charAt(0);
       chk++;
       cmdstr=cmdstr.substring(1);
      }
      // chk keeps 7 bits and takes the alternating top bit from inv; e.g. chk=5 with inv=0x80
      // sends 0x85.
      chk=(chk&0x7f)|inv;
      if(!executeCommand(new short[]{(short)ModemControl.slot,10,(short)chk,(short)key,5}))
       return false;
      Mux.rb.delay(50);
      inv^=0x80;
     }while(!alldone);
     if(!executeCommand(new short[]{(short)ModemControl.slot,9,0,2,0}))
      return false;
    }
    // Runs after every handled command, including the built-in ones.
    finalAction();
   }
  }
  return true;
 }

 /**
  * Sends cmd through higherLayer code 6, retrying up to STAY_DONE times; false on cancel or when
  * all tries fail.
  */
 boolean executeCommand(short cmd[]){
  tries=STAY_DONE;
  do{
   if(ExceptionMessage.canceled) return false;
   try {
    ans=lcl.higherLayer((short)6,cmd);
    ExceptionMessage.clearmsg();
    tries=0;
   }catch(CommunicationError ex){
    ExceptionMessage.msg(ex.toString());
    if(--tries==0) return false;
   }
  }while(tries!=0);
 return true;
 }
 
 /**
  * Zero-pads both fields, so 7 hours 5 minutes gives "07:05".
  */
 public String getTimeString(long tm){
  int hour24;
  int min;
  cal.setTimeInMillis(tm);
  hour24 = cal.get(Calendar.HOUR_OF_DAY);
  min=cal.get(Calendar.MINUTE);
  String sth=Integer.toString(hour24);
  if(sth.length()<2)
   sth="0"+sth;
  String stm=Integer.toString(min);
  if(stm.length()<2)
   stm="0"+stm;
  return sth+":"+stm;
 }

 void finalAction(){
  // Pads with rows minus current lines when the area has fewer lines than rows, otherwise with a
  // full row count; 20 rows and 5 lines give 15 newlines.
  int r=ModemControl.textAreaRows;
  if(r>ModemControl.textArea.getLineCount())
   r-=ModemControl.textArea.getLineCount();
  for(int i=0;i<r;i++)
   publish("\n");
  publish("Command >");
  // Marker consumed by process to move the caret to the end.
  publish("toEnd");
  ModemControl.command="";
  // Clearing the flag makes the main loop wait for the next command.
  ModemControl.commandReceived=false;
 }
 
 // polls the slot until the answer code equals cond; false only when canceled
 boolean readAnswer(short cond){
  tries=STAY_DONE;
  do{
   if(ExceptionMessage.canceled) return false;
   long startTime=System.currentTimeMillis();
   try {
    boolean timeout;
    do{
     ans=lcl.higherLayer((short)7,new short[]{(short)ModemControl.slot});
     long curTime=System.currentTimeMillis();
     // A pass ends after 10 s without the expected code; a timeout or communication error leaves
     // tries unchanged, so polling repeats until a match or cancellation.
     timeout=(curTime-startTime>10000)|ExceptionMessage.canceled;
    }while((ans[5]!=cond)&!timeout);
    if(timeout) ExceptionMessage.msg("Protocol error");
    else{
     tries=0;
    }
   }catch(CommunicationError ex){
    ExceptionMessage.msg(ex.toString());
   }
  }while(tries!=0);
  return true;
 }
 
 @Override
 protected void process(List<String> chunks) {
  for (String st : chunks) {
   if(st.length()<1)
    ModemControl.textArea.replaceRange("",0,ModemControl.textArea.getDocument().getLength());
   else if(st.equals("toEnd"))
    ModemControl.textArea.setCaretPosition(ModemControl.textArea.getDocument().getLength());
   else ModemControl.textArea.append(st);
  }
 }

}
