/*
 * Forwards each action event from a button to the WriteCfg window's jButton1_actionPerformed
 * handler, passing the event unchanged.
 */
package common;

import java.awt.event.ActionEvent;

class WriteCfg_jButton1_actionAdapter implements java.awt.event.ActionListener {
    /**
     * Set once by the constructor; a null adaptee makes every click throw a NullPointerException.
     */
    WriteCfg adaptee;

    WriteCfg_jButton1_actionAdapter(WriteCfg adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.jButton1_actionPerformed(e);
    }
}
