/*
 * Models a conference-bridge board as a 24-row table of bridge channels, three per bridge. Each
 * row holds a description, one of four transmit gains and the stream and timeslot it is
 * cross-connected to. The parallel arrays tableStrm and tableTS are filled from the cross-connect
 * table through setFromCross, or decoded from Mux.cfgMem by reloadFunction, and connectIF copies
 * them back into Mux.crossTable. applyFunction packs the gains and a timeslot-to-channel map into
 * this board's block of Mux.cfgMem, and reloadFunction reads the same layout back. The bridge
 * count, 4 or 8, is taken from a per-slot configuration byte in getFrameName and reloadFunction,
 * and applyFunction uses whichever value was set last.
 */
package interfaces;

import common.BoardRender1;
import common.Digital4MBoard;
import common.GetSelectedRender;
import common.IntStringClass;
import common.InterfaceTableModel;
import common.Mux;
import common.Rack;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.text.ParseException;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.text.MaskFormatter;

//-------------------------------------------------------------
public class Confr extends Digital4MBoard{

	
	public static final String boardName="Confr";
	/**
	 * Written as the first byte of the board's configuration block and stored per slot by
	 * addDescriptions, so saved descriptions are restored only for this board type.
	 */
	public static final int boardId=0x81;
	
	public static final int version=1;
	
	/** Selected IF interface to cross-connect */
	int selectedPort=0;

	
	/** Maximum number of conference bridges
	 * depends on type of boards as read from config. page.
	 */
	int maxBridges=8;
	
	/** Panes for each conference bridge
	 */
	JPanel allPanes=new JPanel();
	JPanel[] cfgPanes=new JPanel[4];
	
	/** Configuration (GAIN) options for processor bridge
	 */
	JComboBox gains=new JComboBox();
	/**
	 * A gain's position in this list is the 2-bit code stored in cfgMem: 0 dBm is 0, -6 is 1, -12
	 * is 2 and -18 is 3, so the order must not change.
	 */
	ArrayList<String> gainsVals=new ArrayList<String>();
	
	/** Streams selected for input on both ports
	 */
	int[] prevSelectedStream=new int[2];
	
	/** For each row keep cross-connection channel
	 *  tableStrm keeps stream, tableTS keeps Timeslot
	 */
	int tableStrm[][]=new int[1][24];
	/**
	 * Indexed by channel 0-23; a stream of 0 means the channel is unconnected, otherwise the
	 * stream is 1-based and strm-1 indexes Mux.crossTable.
	 */
	int tableTS[][]=new int[1][24];
	
	//-----------------------------------------------------------
	public Confr(){
		super();
		
		streamsToAttachBoard();
		
		allPanes.setLayout(new BoxLayout(allPanes, BoxLayout.X_AXIS));
		allPanes.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
		selectedStrm=0;
		selectStreams.addActionListener(new El4xe1_selectStreams_actionAdapter());
		
		MaskFormatter cfgFormat = null;
		try { cfgFormat = new MaskFormatter("HHHH"); }catch(ParseException e1){}
		
		for(int i=0;i<4;i++){
			cfgPanes[i]=new JPanel();
			cfgPanes[i].setLayout(new BoxLayout(cfgPanes[i],BoxLayout.Y_AXIS));
			allPanes.add(cfgPanes[i],BorderLayout.CENTER);
			allPanes.add(new JSeparator(JSeparator.VERTICAL));
		}
		
		northButtonPane.setLayout(new BorderLayout());
		northButtonPane.add(selectStreams, BorderLayout.NORTH);
		northButtonPane.add(allPanes,BorderLayout.CENTER);
		
		table.setModel(new ConfrModel(this));
		if(Mux.screenSize.height<1024){
			table.setRowHeight(Mux.fontHeight+2);
			sendButton.setMargin(new Insets(0, 10, 0, 10));
			alarmButton.setMargin(new Insets(0, 10, 0, 10));
			southButtonPane.setBorder(BorderFactory.createEmptyBorder(2,2,2,2));
		}
		tableContainer.add(table.getTableHeader(),BorderLayout.PAGE_START);
		tableContainer.add(table,BorderLayout.CENTER);
		
		gainsVals.add("  0 dBm");
		gainsVals.add(" -6 dBm");
		gainsVals.add("-12 dBm");
		gainsVals.add("-18 dBm");
		
		for(int i=0;i<gainsVals.size();i++)
			gains.addItem(gainsVals.get(i));
		
		table.getColumnModel().getColumn(0).setPreferredWidth(80);
		table.getColumnModel().getColumn(1).setPreferredWidth(130);
		table.getColumnModel().getColumn(2).setPreferredWidth(60);
		
		table.getColumnModel().getColumn(colChan).setCellRenderer(new GetSelectedRender());
		// The renderer is handed tableStrm itself, so it can draw each row from the current
		// connections without a copy.
		table.getColumnModel().getColumn(colDescription).setCellRenderer(new BoardRender1(tableStrm,0));
		
		table.getColumnModel().getColumn(2).setCellEditor(new DefaultCellEditor(gains));
		
		//initialize Gains with 0dB
		for(int i=0;i<24;i++)
			table.setValueAt(gainsVals.get(0),i,2);
		
		setMouseListener();
		setSelection();
		
		table.getModel().addTableModelListener(new TableModelListener(){

			public void tableChanged(TableModelEvent e) {
				if(e.getType()==TableModelEvent.UPDATE){
					needTrack=true;
					int j=e.getColumn();
					if(j%4==colStrm){
						boolean f=false;
						for(int i=0;i<24;i++)
							f|=tableStrm[0][i]!=0;
						// The stream selector is enabled only while no channel is connected and
						// none of the old-board or version flags are set, so the stream pair
						// cannot change under live connections.
						selectStreams.setEnabled(!f&&!Mux.oldBoardsAction&&!ver2&&!ver1);
					}
				}
			}
		});
		
		setLayout(new BorderLayout());
		add(northButtonPane,BorderLayout.NORTH);
		add(tableContainer,BorderLayout.CENTER);
		add(southButtonPane,BorderLayout.SOUTH);
		
		setComponentsListener(this.getComponents());
	}
	
	//-----------------------------------------------
	@Override
	public void connectIF(int i) {
		// The argument is ignored; each connected channel writes this slot number and its channel
		// index into the crossTable cell for its zero-based stream and timeslot.
		for(int j=0;j<24;j++){
			int strm=tableStrm[0][j];
			int ts=tableTS[0][j];
			if(strm!=0){
				Mux.crossTable.slots[strm-1][ts]=slotNum;
				Mux.crossTable.chans[strm-1][ts]=j;
			}
		}
	}
	
	@Override
	public void trackDescriptions(){
		for(int j=0;j<24;j++){
			int strm=tableStrm[0][j];
			int ts=tableTS[0][j];
			if(strm!=0){
				Mux.crossTable.putIFdescription(strm-1,ts);
			}
		}
	}
	
	//-----------------------------------------------------------
	public String toString(){
		return boardName;
	}
	
	//-----------------------------------------------------------
	public String getFrameName(){
		// Each slot owns a 0x80-byte block, so slot 2 reads byte 0x8A1; a value of 3 means 4
		// bridges, any other value means 8.
		if(Mux.cfgMem[0x821+(slotNum-1)*0x80]==3)
			maxBridges=4;
		else
			maxBridges=8;
		String st;
		// A value of 0 yields a title with no version text.
		if(Mux.cfgMem[0x821+(slotNum-1)*0x80]==0)
			st="8 Conference Bridges in";
		else
			st=Integer.toString(maxBridges)+" Conference Bridges (ver. "+
				Integer.toString(Mux.cfgMem[0x821+(slotNum-1)*0x80])+") in ";
		return st;
	}
	
	//-----------------------------------------------------------
	public String getBoardName(){
		return boardName;
	}
	
	//-----------------------------------------------------------
	public ImageIcon getIcon(){
		return new ImageIcon("resources/"+boardName+".jpg");
	}
	
	//-----------------------------------------------------------
	/** Returns a string for IF Description
	 * @param ch Channel number (0-23)
	 */
	public String getIFDescription(int ch){
		//Cf-S3-Br8-Secr
		String st="Cf-S"+Integer.toString(slotNum);
		// Three channels per bridge: channel 7 is bridge 3, channel 2. With an empty or
		// backtick-prefixed description in slot 3 this gives "Cf-S3-Br3-Ch2".
		st=st+"-Br"+Integer.toString(ch/3+1);
		String str=table.getValueAt(ch,colDescription).toString();
		if(str.length()>0 && !str.substring(0,1).equalsIgnoreCase("`"))
			st=st+"-"+str;
		else
			st=st.concat("-Ch"+Integer.toString(ch%3+1));
		return st;
	}

	//------------------------------------------------------------
	/** To be called from Cross-Connect table. They share same data array
	 * Connects cell chan to particular timeslot
	 * 
	 * @param ch Channel to connect to timeslot
	 * @param stm Stream to connect
	 * @param ts Timeslot to connect
	 */
	public void setFromCross(int ch, int stm, int ts){
		// Only this board's arrays change; the caller fills the shared cross-connect cells.
		tableStrm[0][ch]=stm;
		tableTS[0][ch]=ts;
	}
	
	public void setCasInCross(){
		
	}
	
	//------------------------------------------------------------
	public void changeSelection(int row){
		table.changeSelection(row,colChan,false,false);
	}
	
	//-----------------------------------------------------------
	/** Called from CrossConnect table when described IF connection to this board
	 * Sets the description unless the user has already given one
	 * @param ch Selected IF channel in cross-connect table
	 * @param des Text for Description
	 */
	public void changeDescription(int ch, String des){
		String str=table.getValueAt(ch,colDescription).toString();
		// Text the user typed is kept; only an empty description or one starting with a backtick
		// is replaced.
		if(str.length()==0||str.substring(0, 1).equalsIgnoreCase("`"))
			table.setValueAt(des,ch,colDescription);
	}
	
	/** Clears all connections for this board
	 */
	public void clearConnections(){
		int stm;
		int ts;
		
		for(int i=0;i<24;i++){
			// Turns the stored 1-based stream into the crossTable index; only rows whose index is
			// above zero are cleared in crossTable and reset to 0 here.
			stm=tableStrm[0][i]-1;
			ts=tableTS[0][i];
			if(stm>0){
				Mux.crossTable.clearIFdescription(stm,ts);
				Mux.crossTable.slots[stm][ts]=0;
				Mux.crossTable.chans[stm][ts]=0;
			
				tableStrm[0][i]=0;
				tableTS[0][i]=0;
			}
		}
		// Descriptions are refreshed once, after every row has been cleared.
		Mux.crossTable.updateIFDescriptions();
	}
	
	public int getSelectedRange(){
		// Returns the selected row span minus one, so rows 3 to 5 give 2; -1 means the selection
		// is not in the channel column.
		if(selectedCol!=colChan)
			return -1;
		else
			return selectedMaxRow-selectedMinRow;
	}
	
	public int getIfBoardChannel(int i){
		return i+selectedMinRow;
	}
	
	public void showConnection(){
		if(table.isFocusOwner()){
			Rack.slotWhereMadeSelection=slotNum;
			Mux.crossTable.clearSel(0);
			Mux.crossTable.clearSel(1);
			if(selectedCol==colChan){
				int stm=tableStrm[0][selectedMinRow];
				if(stm!=0){
					int ts=tableTS[0][selectedMinRow];
					// Odd streams are shown in table 0 and even streams in table 1: stream 5 gives
					// 0, stream 6 gives 1.
					int tabl=(stm%2)^1;
					Mux.crossTable.displayStream(tabl,stm-1);
					Mux.crossTable.showConnectionFromIF(tabl, ts);
				}
			}
		}
	}
	
	//--------------------------------------------------
	/** Writes the board settings into the configuration buffer
	 * @param fromSlot Slot passed to clearMuxCfg
	 * @param fromButton Not used
	 */
	public void applyFunction(int fromSlot,boolean fromButton){
		
		//start values must be the same for all boards
		clearMuxCfg(fromSlot);
		Mux.cfgMem[cfgBase]=(byte)boardId;
		Mux.cfgMem[cfgBase+1]=(byte)getRequiredVersion();
		Mux.cfgMem[cfgBase+2]=1;
		
		// Channel count: 24 with 8 bridges, 12 with 4.
		Mux.cfgMem[cfgBase+32+2]=(byte)(3*maxBridges);
		
		// The stream-pair index, which reloadFunction uses to rebuild stream numbers.
		Mux.cfgMem[cfgBase+48]=(byte)selectStreams.getSelectedIndex();
		
		//bridges 5-8 share the gain bytes of bridges 1-4, two bits higher
		for(int c=0;c<maxBridges;c++){
			String st=table.getValueAt(c*3,2).toString();
			int v1=gainsVals.indexOf(st);
			st=table.getValueAt(c*3+1,2).toString();
			int v2=gainsVals.indexOf(st);
			st=table.getValueAt(c*3+2,2).toString();
			int v3=gainsVals.indexOf(st);
			if(c<4){
				// Bridge c below 4 writes byte 60-2c with channel 1 in bits 0-1 and channel 2 in
				// bits 4-5, and byte 59-2c with channel 3 in bits 0-1. Plain assignment runs first
				// in the loop, so the later ORs for bridges 5-8 start from a fresh byte. Example:
				// gains -6 and -12 give 1+2*0x10 = 0x21.
				Mux.cfgMem[cfgBase+60-c*2]=(byte)(v1+v2*0x10);
				Mux.cfgMem[cfgBase+60-c*2-1]=(byte)v3;
			}else{
				// Bridges 5-8 use bits 2-3 and 6-7 of the same bytes; a bridge 5 with -18 and 0
				// dBm ORs in 0x0C, turning 0x21 into 0x2D.
				Mux.cfgMem[cfgBase+60-(c-4)*2]|=(byte)(v1*4+v2*0x40);
				Mux.cfgMem[cfgBase+60-(c-4)*2-1]|=(byte)(v3<<2);
			}
		}
		int s, t, ts;
		// The 64-entry map is zeroed so channels no longer connected leave no stale entries.
		for(ts=0;ts<64;ts++)
			Mux.cfgMem[cfgBase+64+ts]=0;
		for(int ch=0;ch<3*maxBridges;ch++){
			s=tableStrm[0][ch]; //selected streams
			t=tableTS[0][ch];   //selected timeslots
			// Timeslot 0 counts as unconnected, so those channels get no map entry.
			if(t==0) continue;
			
			//even streams go to the upper 32 entries
			ts=t%32+0x20*((s^1)&1);
			Mux.cfgMem[cfgBase+64+ts]=(byte)(ch+1);
		}
	}
	
	public boolean reloadFunction(){
		if(Mux.cfgMem[0x821+(slotNum-1)*0x80]==3)
			maxBridges=4;
		else
			maxBridges=8;
		// The result is used as the stream-pair index for the selector and for rebuilding stream
		// numbers below.
		int i=oldBoardActions(Mux.cfgMem[cfgBase+48]);
		selectedStrm=i;
		selectStreams.setSelectedIndex(i);
		
		for(int c=0;c<4;c++){
			// Decodes the bridge 1-4 gain bits written by applyFunction back into rows 0-11.
			table.setValueAt(gainsVals.get(Mux.cfgMem[cfgBase+60-c*2]&3),c*3,2);
			table.setValueAt(gainsVals.get((Mux.cfgMem[cfgBase+60-c*2]>>4)&3),c*3+1,2);
			table.setValueAt(gainsVals.get(Mux.cfgMem[cfgBase+60-c*2-1]&3),c*3+2,2);
		}
		if(maxBridges==8)
			for(int c=0;c<4;c++){
				// With 8 bridges, the higher bit pairs of the same bytes fill rows 12-23.
				table.setValueAt(gainsVals.get((Mux.cfgMem[cfgBase+60-c*2]>>2)&3),c*3+12,2);
				table.setValueAt(gainsVals.get((Mux.cfgMem[cfgBase+60-c*2]>>6)&3),c*3+1+12,2);
				table.setValueAt(gainsVals.get((Mux.cfgMem[cfgBase+60-c*2-1]>>2)&3),c*3+2+12,2);
			}
		int ch;
		for(int ts=0;ts<64;ts++)
			if(Mux.cfgMem[cfgBase+64+ts]!=0){
				ch=Mux.cfgMem[cfgBase+64+ts];
				ch--;
				// This inverts applyFunction's map: with pair index 0, entry 37 gives stream
				// (1)+0+5 = 6 and timeslot 5.
				tableStrm[0][ch]=(ts>>5)+i*2+5;
				tableTS[0][ch]=ts&0x1F;
			}
			
		// Pushes the decoded connections into Mux.crossTable.
		connectIF(0);
				
		return true;
	}

	//-------------------------------------------------------------
	@Override
	public void alarmInit(){
		super.alarmInit();
	}
	
	@Override
	public void processAlarms(){
		super.processAlarms();
	}
	
	@Override
	public void addDescriptions(){
		// Lets ConfrModel restore these descriptions later only when the same board type is in the
		// slot.
		Mux.descriptions.boardId[slotNum-1]=getBoardId();
		for(int i=0;i<24;i++){
			String st=table.getValueAt(i, colDescription).toString();
			st=st.trim();
			// Descriptions that are blank after trimming are not stored.
			if(st.length()>0)
				Mux.descriptions.add(slotNum-1,i,st);
		}
	}

	@Override
	public void clearSelected(){
		int stm;
		int ts;
		// Same clearing as clearConnections, limited to the selected rows.
		for(int i = selectedMinRow; i <= selectedMaxRow; i++){
			stm=tableStrm[0][i]-1;
			ts=tableTS[0][i];
			if(stm>0){
				Mux.crossTable.clearIFdescription(stm,ts);
				Mux.crossTable.slots[stm][ts]=0;
				Mux.crossTable.chans[stm][ts]=0;
			
				tableStrm[0][i]=0;
				tableTS[0][i]=0;
			}
		}
		Mux.crossTable.updateIFDescriptions();
	}
	
	//-----------------------------------------------  
	@Override
	public void maybeShowPopup(MouseEvent e){
		if(e.isPopupTrigger()){
			// The connect menu appears for the channel column and the fill menu for the
			// description column; other columns get no menu.
			if(selectedCol==colChan)
				//only if table cell selected
				popupConnect.show(e.getComponent(), e.getX(), e.getY());
			else if(selectedCol==colDescription)
				popupFill.show(e.getComponent(), e.getX(), e.getY());
		}
	}

	public void fillSelected(){
		Object o;
		int i;
		// Copies the first selected row's value down the selection; the channel column is excluded
		// because connections are not copied this way.
		if(selectedCol!=colChan){
			o=table.getValueAt(selectedMinRow,selectedCol);
			for(i = selectedMinRow; i <= selectedMaxRow; i++){
				table.setValueAt(o,i,selectedCol);
			}
		}
	}
	
	@Override
	public int getBoardId(){
		return boardId;
	}
	
	@Override
	public IntStringClass[] getSync(){
		// This board reports no sync sources.
		return null;
	}

	@Override
	public String[] getIFParams(int ch){
		String[] param=new String[4];
		// Holds bridge number, channel within the bridge and description; param[2] stays null. The
		// description is left empty when it is blank or starts with a backtick.
		param[0]=Integer.toString(ch/3+1);
		param[1]=Integer.toString(ch%3+1);
		param[3]="";
		String str=table.getValueAt(ch,colDescription).toString();
		
		if(str.length()>0 && !str.substring(0,1).equalsIgnoreCase("`"))
			param[3]=str;
		
		return param;
	}

	@Override
	public IntStringClass[] getAlarmTypes(){
		return null;
	}
	
	//---------------------------------------------------------
	class El4xe1_selectStreams_actionAdapter implements ActionListener{
		public void actionPerformed(ActionEvent e){
			// The new stream-pair index is stored before the cross-connect table is redrawn for
			// it.
			selectedStrm=selectStreams.getSelectedIndex();
			displayStrmsInCrossTable();
		}
	}	

	//---------------------------------------------------------
	class ConfrModel extends InterfaceTableModel{
		Confr parent;
		ConfrModel(Confr _parent){
			parent=_parent;
			columnNames=new String[]{"Bridge / Chan.", "Description","Tx Gain"};
			data=new Object[24][3];
			
			for(int i=0;i<24;i++){
				// Row 7 is labelled "3 / 2", matching the three-channels-per-bridge numbering used
				// elsewhere.
				data[i][0]=Integer.valueOf(i/3+1)+" / "+Integer.valueOf(i%3+1);
				data[i][1]="";
				data[i][2]="";
			}
			
			// Saved descriptions are loaded only when the stored board id for this slot matches;
			// entries with an index of 64 or more are skipped.
			if(Mux.descriptions.boardId[parent.slotNum-1]==getBoardId()){
				for(int i=0;i<Mux.descriptions.list[parent.slotNum-1].size();i++){
					int j=Mux.descriptions.getIndex(parent.slotNum-1,i);
					if(j<64)
						data[j][1]=Mux.descriptions.getName(parent.slotNum-1,i);
				}
			}
		}
		
		public boolean isReturnToolTip(int col){
			if(col==parent.colDescription)
				return true;
			
			return false;
		}
		
		//-------------------------------------------------
		/** Function to indicate which items are to be edited.
		 * Only the first column is read-only
		 */
		public boolean isCellEditable(int row, int col){
			// Only the bridge/channel label column is read-only.
			if(col!=0) return true;
			else return false;
		}
	}

}
