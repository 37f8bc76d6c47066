/*
 * Stores the reader's state in one private SharedPreferences file: the last chapter number, the
 * zoom level, the scroll position, two downloaded message strings and the time of the last message
 * refresh. Each Read method returns a fixed default when its key is absent. Each Set method writes
 * one key with apply(), so later reads in the process see the new value at once while the disk
 * write finishes in the background.
 */
package in.gartatix.pass01;

import android.content.Context;
import android.content.SharedPreferences;

public class CProfileManager {
    private static final String PREFNAME = "readbook";
    private final String LASTANG = "LastAng";
    private final String ZOOMLEVEL = "ZoomLevel";
    private final String SCROLLPOS = "ScrollPos";
    private final String MESSAGE = "CustomMessage";
    private final String COMMONMESSAGE = "CustomCommonMessage";
    private final String LASTMESSUPDATE = "LastMessageUpdate";
    private SharedPreferences m_sp;

    public CProfileManager(Context ctx) {
        m_sp = ctx.getSharedPreferences(PREFNAME, Context.MODE_PRIVATE);
    }

    public int ReadLastAng() {
        // Defaults to chapter 1, the same value ResetBookmark writes back.
        return m_sp.getInt(LASTANG, 1);
    }

    public void SetLastAng(int val) {
        m_sp.edit().putInt(LASTANG, val).apply();
    }

    public float ReadZoomLevel() {
        // -1 marks a zoom that was never stored; the activity checks for a negative value and then
        // computes a default from the screen size.
        return m_sp.getFloat(ZOOMLEVEL, -1f);
    }

    public void SetZoomLevel(float val) {
        m_sp.edit().putFloat(ZOOMLEVEL, val).apply();
    }

    public int ReadLastScrollPos() {
        return m_sp.getInt(SCROLLPOS, 0);
    }

    public void SetLastScrollPos(int val) {
        m_sp.edit().putInt(SCROLLPOS, val).apply();
    }

    public String ReadMessage() {
        return m_sp.getString(MESSAGE, "");
    }

    public void SetMessage(String val) {
        m_sp.edit().putString(MESSAGE, val).apply();
    }

    public String ReadCommonMessage() {
        return m_sp.getString(COMMONMESSAGE, "");
    }

    public void SetCommonMessage(String val) {
        m_sp.edit().putString(COMMONMESSAGE, val).apply();
    }

    public long ReadMessageUpdate() {
        // 0 means the messages were never refreshed, so the activity's seven-day check always
        // starts a download on first run.
        return m_sp.getLong(LASTMESSUPDATE, 0L);
    }

    public void SetMessageUpdate(long val) {
        m_sp.edit().putLong(LASTMESSUPDATE, val).apply();
    }
}
