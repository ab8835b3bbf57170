/*
 * Wraps Android's DownloadManager for the native engine. DownloadMapNow enqueues a URL and records
 * the returned id in m_downloadList, and the query methods each read that id's single cursor row.
 * The constructor registers two receivers: one forwards download-complete broadcasts to
 * Native.JNINotifyDownloadStatus, and the other brings the app forward when a download
 * notification is tapped. RequestStatus hands a copy of the tracked ids to a DownloadQueryThread,
 * which reports every id on a new thread. The receivers stay registered on m_Ctx until
 * UnregisterReceivers is called.
 */
package com.zenrelor.maps5.engine;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;
import java.util.Vector;

public class BackgroundDownloadService {

	Context m_Ctx=null;
	/**
	 * Reports any completed download the broadcast names, tracked or not, using DownHelper's
	 * codes: -1 no row, 0 failed, 1 pending, 2 running, 3 paused, 4 done. A missing extra gives id
	 * -1, which finds no row and reports -1.
	 */
	BroadcastReceiver onComplete=new BroadcastReceiver() {
		  public void onReceive(Context ctxt, Intent intent) {

	  	    	{
				  DownloadManager mgr = (DownloadManager)ctxt.getSystemService(Context.DOWNLOAD_SERVICE);
				  long id=intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
				  
			  
			  QueryData qData= DownHelper.querryIdInDownloadManager(id, mgr);
			  Native.JNINotifyDownloadStatus(id, qData.status, qData.currentbytesDownloaded, qData.totalbytesDownload);
	  	    	} 
		  }
		};
	BroadcastReceiver onNotificationClick = new BroadcastReceiver() 
		{
		  public void onReceive(Context ctxt, Intent intent) 
		  {
		      // Bring the app into the foreground
			  Intent launchint = ctxt.getPackageManager().getLaunchIntentForPackage(ctxt.getPackageName());
		      ctxt.startActivity(launchint);			  
		  }
		};
	  	
		
		
	/**
	 * Created on the first RequestStatus and reused; each pass wraps the same Runnable in a new
	 * Thread.
	 */
	DownloadQueryThread m_downQueryThread;
	String packname=null;
	 /**
	  * Filled by DownloadMapNow and AddId and emptied by RemoveId. The query thread works on a
	  * clone, so edits here during a pass do not disturb its iteration.
	  */
	 Vector<Long> m_downloadList;
	
	public BackgroundDownloadService(Context ctx)
	{
		m_Ctx=ctx;
    	m_Ctx.registerReceiver(onComplete,
        new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    	m_Ctx.registerReceiver(onNotificationClick, 
									new IntentFilter(DownloadManager.ACTION_NOTIFICATION_CLICKED));
    	

    	m_downloadList=new Vector<Long>();
 	}

	
	

	/**
	 * Returns the DownloadManager id, or -1 when the context is null, the URL cannot be parsed or
	 * enqueue throws; only a successful enqueue adds the id to the tracked list.
	 */
	public long DownloadMapNow(String sourceurl, String destinationDir, String fileName, String title,String description, boolean canDownloadOverGSM, boolean canDownloadOnRoming) 
	{
		if( m_Ctx!=null)
	  	{
			System.out.println("DownloadMapNow sourceUrl "+sourceurl+" "+destinationDir);
		
			// Wi-Fi always allowed, mobile network only when permitted
			int networkType=0x2;
			// With canDownloadOverGSM true the mask becomes 0x2|0x1 = 0x3, so both Wi-Fi and
			// mobile are allowed; otherwise it stays 0x2, Wi-Fi only.
			if(canDownloadOverGSM == true)
				networkType = networkType|0x1;
			
			long downloadId=-1;
			Uri uri;
			try
			{
			  uri = Uri.parse(sourceurl);
			  if(uri == null)
			  {
				  return -1;
			  }
			}catch(Exception e)
			{
				return downloadId;
			}
			  
			  DownloadManager mgr = (DownloadManager)m_Ctx.getSystemService(Context.DOWNLOAD_SERVICE);
			  String lastbit=destinationDir.substring(destinationDir.lastIndexOf('/')+1);
			  // destinationDir is turned into the destination file URI as given, so the download
			  // is written to exactly that path.
			  Uri dest = Uri.fromFile(new File(destinationDir));
			  try
			  {
			  downloadId=mgr.enqueue(new DownloadManager.Request(uri)
									.setAllowedNetworkTypes(networkType)
									.setAllowedOverRoaming(canDownloadOnRoming)
									.setTitle(title)
									.setDescription(description)
									.setVisibleInDownloadsUi(false)
									.setDestinationUri(dest));
			  // Tracking the id is what makes later RequestStatus passes report it.
			  m_downloadList.add(downloadId);	  
			  		return downloadId; 
				    			  
			  }	
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		return -1;
	}

	/**
	 * Drops the id from tracking before asking DownloadManager to remove it, and returns the count
	 * it removed, 0 for an unknown id.
	 */
	public int CancelMapDownload(long id) 
	{
		  DownloadManager mgr = (DownloadManager)m_Ctx.getSystemService(Context.DOWNLOAD_SERVICE);
		  RemoveId(id);
		  return mgr.remove(id);
	}

	/**
	 * Returns -1 when the id has no row and 0 while the total size is not positive. Otherwise 250
	 * of 1000 bytes gives 25000/1000 = 25; multiplying before dividing keeps integer precision.
	 */
	public int getDownloadPercentageForId(long id) 
	{
		  DownloadManager mgr = (DownloadManager)m_Ctx.getSystemService(Context.DOWNLOAD_SERVICE);
		  Cursor cursor=mgr.query(new DownloadManager.Query().setFilterById(id));
          if (cursor == null) {
              return -1;
          }
          if (!cursor.moveToFirst()) {
              cursor.close();
              return -1;
          }
          
		  long bytesDownloaded = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
		  long bytesTotalSize = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
		  cursor.close();

		  if (bytesTotalSize <= 0)
			  return 0;
		  return (int)((bytesDownloaded*100)/bytesTotalSize);
	}
	public  long getDownloadedBytesSoFar(long id)
	{
		  DownloadManager mgr = (DownloadManager)m_Ctx.getSystemService(Context.DOWNLOAD_SERVICE);
		  Cursor cursor=mgr.query(new DownloadManager.Query().setFilterById(id));
          if (cursor == null) 
          {
              return -1;
          }
          try
          {
	          // With no row, reading the column throws, so the catch closes the cursor and -1 is
	          // returned.
	          cursor.moveToFirst();
			  long result = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
			  cursor.close();
			  return result;
          }
		  catch ( Exception e)
		  {
			  cursor.close();
			  
		  }
          return -1;
	}
	
	/**
	 * Returns -1 with no row; a positive result appears only once DownloadManager knows the size.
	 */
	public long getTotalToBeDownloaded(long id)
	{
		  DownloadManager mgr = (DownloadManager)m_Ctx.getSystemService(Context.DOWNLOAD_SERVICE);
		  
		  
		  
		  Cursor cursor=mgr.query(new DownloadManager.Query().setFilterById(id));
          if (cursor == null || !cursor.moveToFirst())
		{
			if (cursor != null)
				cursor.close();
			return -1;
		}
		
		long result = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
		cursor.close();
		return result;
	}
	
	/**
	 * Uses the same status codes as DownHelper but reads the row directly; a null context, null
	 * cursor or empty cursor leaves -1.
	 */
	public int getDownloadStateForId(long id) 
	{

		int retValue=-1;
		if(m_Ctx!= null)
	  	{	
		  DownloadManager mgr = (DownloadManager)m_Ctx.getSystemService(Context.DOWNLOAD_SERVICE);
		  Cursor cursor=mgr.query(new DownloadManager.Query().setFilterById(id));
          if (cursor == null) 
          {
              return -1;
          }
        
          if(cursor.moveToFirst())
          {
	        
	      	// STATUS_FAILED is the default, so a missing or unreadable status column ends as 0,
	      	// not -1.
	      	int status=DownloadManager.STATUS_FAILED, reason=-1, columnId=-1;
	        
	        columnId= cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
	        if(columnId>-1)
	        	try{
	        		status=cursor.getInt(columnId);
	        		System.out.println("Status is "+status);
	        	}catch(Exception e)
	        		{
	        		e.printStackTrace();
	        		}
	        	
	
	        columnId=-1;
	        columnId= cursor.getColumnIndex(DownloadManager.COLUMN_REASON);
	        if(columnId>-1)
	        	try{
	        		reason=cursor.getInt(columnId);	
	        	}catch(Exception e)
	        	{
	        		e.printStackTrace();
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
				if(reason==DownloadManager.PAUSED_WAITING_FOR_NETWORK){
					
					retValue=3;
				}
				else
					retValue=4;			        		
				break;
	        case DownloadManager.STATUS_FAILED:
				retValue=0;
				break;
			}
                }
	        cursor.close();
	     
	  	}
        return retValue;
    }

	public long PostPoneMapToBeDownloaded(String compressedMapTileUri) {
		
		return -1;
	}


	/**
	 * A new pass starts only when the previous one has finished; calls made while a pass runs
	 * start nothing.
	 */
	public void RequestStatus() 
	{
		if(m_downQueryThread == null)
		{
			m_downQueryThread= new DownloadQueryThread(m_Ctx);
		}	
		if(m_downQueryThread.HasFinished())
		{
			m_downQueryThread.SetDownloadList(m_downloadList);
			(new Thread(m_downQueryThread)).start();
		}
	}
	
	/**
	 * Re-tracks an existing download only if DownHelper maps its row to a state other than -1.
	 * Duplicates are not checked, so an id added twice is reported twice per pass.
	 */
	public boolean AddId(long id)
	{
		  DownloadManager mgr = (DownloadManager)m_Ctx.getSystemService(Context.DOWNLOAD_SERVICE);
		  QueryData qData= DownHelper.querryIdInDownloadManager(id, mgr);
		  if(qData.status != -1)
		  {
			  m_downloadList.add(id);
			  return true;
			  
		  }
		  return false;
	}
	
	public void RemoveId(long id)
	{
		// The long argument boxes to Long, so Vector.remove(Object) drops the first equal id
		// rather than treating it as an index.
		m_downloadList.remove(id);
	}
	
	/**
	 * Must run once after construction; unregistering an already removed receiver makes Android
	 * throw IllegalArgumentException.
	 */
	public void UnregisterReceivers()
	{
		m_Ctx.unregisterReceiver(onComplete);
    	m_Ctx.unregisterReceiver(onNotificationClick);
	}
}
