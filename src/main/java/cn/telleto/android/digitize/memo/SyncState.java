/*
 * A serializable holder of sync settings and counters: token, user name, a sync tag, the sync,
 * pending and failed counts, a retry limit, a version, and force and auto flags. It has no logic,
 * and each field has one getter and one setter. The counts and the retry limit start at -1, the
 * version at 0 and both flags at false.
 */
package cn.telleto.android.digitize.memo;

import java.io.Serializable;

public class SyncState implements Serializable 
{
	  /**
	   * The three strings stay null until set, so readers must handle null.
	   */
	  private String   token = null ;
	  private String   userName = null ;
	  private String   syncTag = null ;
	  private int      syncCount = -1 ;
	  private int      pendingCount = -1 ;
	  private int      failedCount = -1 ;
	  private boolean  forceSync = false ;
	  private int 	   maxRetry = -1 ;
	  private boolean  autoSync = false ;
	  private int 	   version = 0 ;
	  
	  public int getMaxRetry() {
			return maxRetry;
	  }

	  public String getToken(){
			return token ;
	  }

	  public boolean isAutoSync() {
			return autoSync;
		}

	  public int getSyncCount() {
			return syncCount;
	  }

	  public String getSyncTag() {
			return syncTag;
	  }

	  public int getVersion() {
			return version;
	  }

	  public int getFailedCount() {
			return failedCount;
	  }

	  public int getPendingCount() {
			return pendingCount;
	  }
		
		public boolean isForceSync() {
			return forceSync;
		}
		
		public String getUserName() {
			return userName;
		}
		
		public void setToken( String token ){
			this.token = token ;
		}

		public void setSyncCount( int syncCount ) {
			this.syncCount = syncCount;
		}
		
		public void setSyncTag( String syncTag ) {
			this.syncTag = syncTag;
		}
		
		public void setAutoSync(boolean autoSync) {
			this.autoSync = autoSync;
		}
		
		public void setVersion(int version) {
			this.version = version;
		}
		
		public void setForceSync( boolean forceSync ){
			this.forceSync = forceSync ;
		}
		
		public void setFailedCount( int failedCount ) {
			this.failedCount = failedCount;
		}

		public void setPendingCount( int pendingCount ) {
			this.pendingCount = pendingCount;
		}
		
		public void setUserName(String userName) {
			this.userName = userName;
		}

		public void setMaxRetry(int maxRetry) {
			this.maxRetry = maxRetry;
		}
		
}
