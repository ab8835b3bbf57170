/*
 * Runnable that reports every tracked download to native code. SetDownloadList takes a copy of the
 * ids, and run queries each one through DownHelper and passes the result to
 * Native.JNINotifyDownloadStatus. m_hasFinished lets BackgroundDownloadService skip starting a
 * pass while one is running.
 */
package com.zenrelor.maps5.engine;

import android.app.DownloadManager;
import android.content.Context;

import java.util.Vector;

class DownloadQueryThread implements Runnable{

	Context m_Ctx;
	boolean m_hasFinished;
	Vector<Long> m_downloadList;	
	
	public DownloadQueryThread(Context ctx)
	{
		m_Ctx = ctx;
	
		// Starts true so the first RequestStatus launches a pass.
		m_hasFinished=true;
		m_downloadList=new Vector<Long>();
	}

	public void SetDownloadList(Vector<Long> downList)
	{
		// The clone is a shallow copy, so ids added or removed on the service's list during a run
		// do not upset this iteration.
		m_downloadList=(Vector<Long>) downList.clone();
	}
	@Override
	public void run() 
	{
		System.out.println("Running Id interog");
		m_hasFinished=false;
		  
		  DownloadManager mgr = (DownloadManager)m_Ctx.getSystemService(Context.DOWNLOAD_SERVICE);
		  for(Long id : m_downloadList)
		  { 
			     System.out.println("Running Id interog "+id);
			     QueryData qData= DownHelper.querryIdInDownloadManager(id, mgr);
			     Native.JNINotifyDownloadStatus(id, qData.status, qData.currentbytesDownloaded, qData.totalbytesDownload);
		  }
		  
	m_hasFinished=true;
	}
	
	boolean HasFinished()
	{
		return m_hasFinished;
	}
	
}
