/*
 * Keeps the list of accounts that have logged in, most recent first, stored in SdConfigStore as
 * keys suffixed with an index plus a count key. getInstance loads the list once. add and
 * clearFirst change it and then write the whole list back through save, so storage follows each
 * change. Each entry holds a uid, two password fields and a type.
 */
package app.login;

import android.content.Context;

import com.alex.haier.instance.InstanceHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.core.SdConfigStore;

public class LoginHistory {

    public List<HistoryEntry> entries;
    public static LoginHistory instance;

    public static Context getContext() {
        return InstanceHelper.getInstance().getContext();
    }

    public static LoginHistory getInstance() {
        if (instance == null) {
            instance = new LoginHistory();
            instance.load();
        }
        return instance;
    }

    /**
     * Reads the count, then the keys suffixed 0 to count-1. Entries with a null or empty uid are
     * skipped, so the list can be shorter than the stored count.
     */
    public final void load() {
        Context ctx = getContext();
        int count = SdConfigStore.getInt(ctx, SdConfigStore.egCursorKey, 0);
        entries = new ArrayList<LoginHistory.HistoryEntry>();
        for (int i = 0; i < count; i++) {
            String uid = SdConfigStore.getString(ctx, SdConfigStore.egAccountKey + i);
            String oldPwd = SdConfigStore.getString(ctx, SdConfigStore.egOldPwdKey + i);
            String newPwd = SdConfigStore.getString(ctx, SdConfigStore.egNewPwdKey + i);
            String type = SdConfigStore.getString(ctx, SdConfigStore.egTypeKey + i);
            if (uid == null || uid.length() < 1)
                continue;
            entries.add(new HistoryEntry(uid, oldPwd, newPwd, type));
        }
    }

    /**
     * A null list clears the store's preferences instead. Indexes are written compactly, so
     * skipped entries leave no gaps: entries a, empty, b are saved at 0 and 1 with a count of 2.
     * Keys above the new count stay in storage, but load ignores them.
     */
    public void save() {
        Context ctx = getContext();
        if (entries == null) {
            SdConfigStore.clearPrefs(ctx);
            return;
        }

        int saved = 0;
        for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i).uid == null || entries.get(i).uid.length() < 1)
                continue;
            SdConfigStore.saveString(ctx, SdConfigStore.egAccountKey + saved, entries.get(i).uid);
            SdConfigStore.saveString(ctx, SdConfigStore.egOldPwdKey + saved, entries.get(i).oldPwd);
            SdConfigStore.saveString(ctx, SdConfigStore.egNewPwdKey + saved, entries.get(i).newPwd);
            SdConfigStore.saveString(ctx, SdConfigStore.egTypeKey + saved, entries.get(i).type);
            saved++;
        }
        SdConfigStore.saveInt(ctx, SdConfigStore.egCursorKey, saved);
    }

    /**
     * Drops earlier entries with the same uid, then inserts the new one at the front; for example,
     * adding a to b, a, c gives a, b, c.
     */
    public void add(HistoryEntry entry) {
        if (entries.size() > 0 && entries.get(0).uid != null && entry.uid != null
                && entries.get(0).uid.contentEquals(entry.uid)) {
            entries.remove(0);
        }
        Iterator<HistoryEntry> it = entries.iterator();
        while (it.hasNext()) {
            HistoryEntry item = it.next();
            if (item == null || item.uid == null || !item.uid.equals(entry.uid))
                continue;
            it.remove();
        }
        entries.add(0, entry);
        save();
    }

    public HistoryEntry getFirst() {
        if (entries.size() <= 0)
            return null;
        return entries.get(0);
    }

    /**
     * Blanks both password fields of the newest entry but keeps its uid and type; on an empty list
     * nothing changes.
     */
    public void clearFirst() {
        HistoryEntry first = getFirst();
        if (first == null) return;
        first.newPwd = "";
        first.oldPwd = "";
        save();
    }

    public static class HistoryEntry {
        public String uid;
        public String oldPwd;
        public String newPwd;
        public String type;

        /**
         * All fields stay null here, so save skips such an entry because its uid is null.
         */
        public HistoryEntry() {
            uid = null;
            oldPwd = null;
            newPwd = null;
            type = null;
        }

        public HistoryEntry(String uid, String oldPwd, String newPwd, String type) {
            this.uid = uid;
            this.oldPwd = oldPwd;
            this.newPwd = newPwd;
            this.type = type;
        }
    }
}
