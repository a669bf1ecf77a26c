/*
 * Carries one dialog update through CustomInterfaceModel to its listener: the last message text,
 * the dialog id, a position, a send time and whether the dialog should move to the top. Every
 * value can be read and changed after construction.
 */
package com.jalnoto.bsochill.chat.qb.utils;

public class UpdateDialog {

    private String lastMessage = "";
    private String dialogId = "";
    /**
     * The -1 default, like the empty-string defaults above, never shows, because the only
     * constructor overwrites every field.
     */
    private int pos = -1;
    private long dateSent;
    private boolean moveToTop;
    /**
     * The parameter order (message, id, pos) differs from the order of assignment below, so
     * callers must pass dialogId second.
     */
    public UpdateDialog(String lastMessage, String dialogId, int pos, long dateSent, boolean moveToTop) {
        this.lastMessage = lastMessage;
        this.pos = pos;
        this.dialogId = dialogId;
        this.dateSent = dateSent;
        this.moveToTop = moveToTop;
    }

    public boolean isMoveToTop() {
        return moveToTop;
    }

    public void setMoveToTop(boolean moveToTop) {
        this.moveToTop = moveToTop;
    }

    public long getDateSent() {
        return dateSent;
    }

    public void setDateSent(long dateSent) {
        this.dateSent = dateSent;
    }

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public String getDialogId() {
        return dialogId;
    }

    public void setDialogId(String dialogId) {
        this.dialogId = dialogId;
    }
}
