package common.app.android.core.storage;

import app.dao.DictDao;

/**
 * Tells whether an installed dictionary pack is still in place. The installer stores the
 * dictionary database path under the pack's name; the pack counts as installed while that path
 * is the current one and the database still holds its word table.
 */
public class DictConfig {

    /**
     * The current database path; the pack counts as removed when its stored path differs.
     */
    public static String getDelKey() {
        return DictDao.getDatabasePath();
    }

    public static boolean getDelFlag() {
        return DictDao.isTableReady();
    }
}
