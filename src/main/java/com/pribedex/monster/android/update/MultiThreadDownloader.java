/*
 * Downloads one URL into a file with several HTTP range requests at once. start asks for the
 * content length on a pool thread and splits it into equal blocks, with the last block taking the
 * remainder. It then runs one DownloadTask per block, each writing at its own offset in the same
 * file. Callers poll getProgress and isFailed from other threads while the workers count their
 * bytes in downloaded and set the shared failed flag.
 */
package com.pribedex.monster.android.update;

import com.pribedex.monster.android.util.ThreadUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class MultiThreadDownloader {
	/**
	 * Set by the task in start; zero until the length request returns.
	 */
	private int totalLength;
	private DownloadTask workers[];
	/**
	 * volatile so that polling threads see a failure set on a pool thread.
	 */
	private volatile boolean failed;

	/**
	 * True once the file can't be completed: no length given, a request failed, a range came back
	 * without partial content, or a range ended short.
	 */
	public boolean isFailed(){
		return failed;
	}
	
	/**
	 * Sums the bytes of the workers created so far and divides by the total length. Workers not
	 * yet created count as zero.
	 */
	public double getProgress(){
		int total=0;
		for (int i = 0; i < workers.length; i++) {
			if(workers[i]!=null){
				total=total+workers[i].downloaded;
			}
		}
		return total*1.0/totalLength;
	}

	
	public void start(final String url,final File file,int threads){
		long startTime=System.currentTimeMillis();
		workers=new DownloadTask[threads];
		Runnable task=new Runnable(){
			@Override
			public void run() {
				try { 
					HttpURLConnection conn=(HttpURLConnection)new URL(url).openConnection();
					conn.setRequestMethod("GET");				
					totalLength=conn.getContentLength();
					if(totalLength<=0){
						failed=true;
						return;
					}
					// Example: 1000 bytes over 3 threads gives blocks 0-332, 333-665 and 666-999,
					// with the last block taking the extra byte.
					int blockLength=totalLength / threads;
					for (int i = 0; i < threads; i++) {
						int startIndex=i * blockLength;
						int endIndex=startIndex + blockLength - 1;
						if(i==(threads - 1)){
							endIndex=totalLength - 1;
						}
						// length is the inclusive size of the range, endIndex - startIndex + 1.
						workers[i]=new DownloadTask(url,file, startIndex, endIndex, startTime,endIndex - startIndex + 1);
						ThreadUtils.getThreadPool().execute(workers[i]);
					}
				} catch (IOException e) { 
					e.printStackTrace();
					failed=true;
				}			
			}			
			
		};
		ThreadUtils.getThreadPool().execute(task);
	}
	
	class DownloadTask implements Runnable{
		private String url;
		private File file;
		private int rangeStart;
		private int rangeEnd;
		private long startTime;
		public int downloaded;
		public int length;
		
		public DownloadTask(String url, File file , int rangeStart, int rangeEnd,long startTime,int length) {
			super();
			this.url = url;
			this.file = file;
			this.rangeStart = rangeStart;
			this.rangeEnd = rangeEnd;
			this.startTime = startTime;
			this.length=length;
		}
		
		@Override
		public void run() {
			HttpURLConnection conn=null;
			RandomAccessFile raf=null;
			InputStream in=null;
			try {
				conn=(HttpURLConnection)new URL(url).openConnection();
				conn.setRequestMethod("GET");
				conn.setRequestProperty("Range", "bytes=" + rangeStart + "-" + rangeEnd);
				conn.connect();
				// Each worker opens its own RandomAccessFile on the shared file and seeks to its
				// start, so writes land at the right offset whatever order the workers run in.
				raf=new RandomAccessFile(file, "rw");
				raf.seek(rangeStart);
				// Only a 206 partial response is written; any other status leaves this worker's
				// downloaded count at zero and fails the download.
				if(conn.getResponseCode() == 206){
					in = conn.getInputStream();
					int len=0;
					byte[] buffer=new byte[1024 * 500];
					// Reading stops once this block's length is reached, or when the stream ends.
					while(downloaded < length && (len=in.read(buffer)) != -1 ){
						raf.write(buffer,0,len);
						downloaded=downloaded + len;
					} 
				}
				if(downloaded < length){
					failed=true;
				}
				
			} catch (IOException e) { 
				e.printStackTrace();
				failed=true;
			}finally {				
				// Runs on success and on failure, so both the file handle and the stream are
				// closed.
				try {
					if(raf!=null){
						raf.close(); 
					}
					if(in!=null){
						in.close();
					}
				} catch (IOException e) { 
					e.printStackTrace();
				}
			}			
		}	   
	}
}
