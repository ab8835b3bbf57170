/*
 * Turns one DownloadManager row into a QueryData status code with byte counts, shared by the
 * completion receiver, the query thread and AddId.
 */
package com.zenrelor.maps5.engine;

import android.app.DownloadManager;
import android.database.Cursor;

class DownHelper {

    /**
     * Codes: -1 for no row or an unmatched status, 0 failed, 1 pending, 2 running, 3 paused, 4
     * successful. If reading the status column throws, status stays STATUS_FAILED and gives 0;
     * unread byte counts stay -1.
     */
    public static QueryData querryIdInDownloadManager(Long id,DownloadManager mgr) {
	
		System.out.println("Running Id interog "+id);
		
		  DownloadManager.Query query =new DownloadManager.Query().setFilterById( id);
	      Cursor c= mgr.query(query);
	      int status=DownloadManager.STATUS_FAILED,retValue=-1, reason=-1;
	      long currentbytesDownloaded=-1,totalbytesDownload=-1;
	      if(c != null && c.moveToFirst())
	      {
	       try{
		      status=c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
		      reason=c.getInt(c.getColumnIndex(DownloadManager.COLUMN_REASON));
		      currentbytesDownloaded=c.getLong(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
		      totalbytesDownload=c.getLong(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
	       }catch(Exception e)
	        		{
	        		}
	      
	       switch(status){
			case DownloadManager.STATUS_PENDING:
				retValue=1;
				break;
			case DownloadManager.STATUS_RUNNING:
				retValue=2;
				break;
			case DownloadManager.STATUS_PAUSED:
				retValue=3;
				break;
			case DownloadManager.STATUS_SUCCESSFUL:
				if(reason==DownloadManager.PAUSED_WAITING_FOR_NETWORK)
					retValue=3;
				else
					retValue=4;			        		
				break;
	        case DownloadManager.STATUS_FAILED:
				retValue=0;
				break;
	        }
	      }
	      if(c != null)
	    	  c.close();
	      // The constructor takes status, then total, then downloaded bytes, which is not the
	      // order callers read the fields in.
	      return new QueryData(retValue,totalbytesDownload,currentbytesDownloaded);
		
	}
	
}
