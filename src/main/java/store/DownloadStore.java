package store;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the download records. Records live in memory; when a {@link Dao} is set (the app's database) every change
 * also goes to it, and {@link #getAll()} reads from it.
 */
public class DownloadStore {

    /** Persistence of the records, implemented by the app's database layer. */
    public interface Dao {
        List<DownloadInfo> getAll() throws Exception;

        void add(DownloadInfo info) throws Exception;

        void update(DownloadInfo info) throws Exception;

        void remove(String taskId) throws Exception;
    }

    private static final DownloadStore instance = new DownloadStore();
    private static volatile Dao dao;

    private final List<DownloadInfo> records = new ArrayList<DownloadInfo>();

    private DownloadStore() {
    }

    public static DownloadStore getInstance() {
        return instance;
    }

    public static void setDao(Dao dao) {
        DownloadStore.dao = dao;
    }

    public synchronized List<DownloadInfo> getAll() throws Exception {
        return dao != null ? dao.getAll() : new ArrayList<DownloadInfo>(records);
    }

    public synchronized void add(DownloadInfo info) throws Exception {
        drop(info.getTaskId());
        records.add(info);
        if (dao != null) dao.add(info);
    }

    /** Saves a changed record; a record that was never added is left out of the memory list. */
    public synchronized void update(DownloadInfo info) throws Exception {
        for (int i = 0; i < records.size(); i++) {
            if (records.get(i).getTaskId().equals(info.getTaskId())) {
                records.set(i, info);
            }
        }
        if (dao != null) dao.update(info);
    }

    public synchronized void remove(String taskId) throws Exception {
        drop(taskId);
        if (dao != null) dao.remove(taskId);
    }

    private void drop(String taskId) {
        for (Iterator<DownloadInfo> it = records.iterator(); it.hasNext(); ) {
            if (it.next().getTaskId().equals(taskId)) it.remove();
        }
    }
}
