/*
 * A multipart request body that counts the bytes it writes and reports them, with a speed, to a
 * ProgressListener on a timer. writeTo wraps the output stream in CountingOutputStream, which adds
 * each chunk to the shared counter transFerred. A Timer task reads that counter every 1.5 s and
 * reports the total and the KB/s since its last report. Setting isCancel makes the next chunk
 * write throw, which aborts the upload, and cancelTimerRun stops the reports.
 */
package kd.kdrive.http.upload;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.message.BasicHeader;

/**
 * 重写multipartentity
 * 能报告上传进度
 */
public class CustomMultipartEntity extends MultipartEntity {
	private static final String TAG = "CustomMultipartEntity";
	private final ProgressListener listener;
	// transFerred是当前已经传输的字节 transMission：是上一次刷新时已经传输的字节
	private long  transMission, transFerred, total;
	private Timer tRun;
	public  Boolean isCancel=false;
	private static  final int time =1500; // 每一次刷新的间隔时间
	private TimerTask timerTask;

	public CustomMultipartEntity(final ProgressListener listener) {
		super();
		this.listener = listener;
	}
	/**
	 * listener 主要是为了能报告上传的进度
	 */
	public CustomMultipartEntity(final HttpMultipartMode mode,
			final String boundary, final Charset charset,
			final ProgressListener listener) {
		super(mode, boundary, charset);
		this.listener = listener;
		// Only this constructor schedules the progress timer; the other two constructors never
		// schedule it, so they report no progress.
		setTimerRun();
	}

	public CustomMultipartEntity(final HttpMultipartMode mode,
			final ProgressListener listener) {
		super(mode);
		this.listener = listener;
	}

	public void setTotal(long total) {
		this.total = total;
	}
	private void setTimerRun(){
		 tRun = new Timer();
		 timerTask=new TimerTask() {
			
			@Override
			public void run() {
              
			 // KB per second over the last 1.5 s tick, rounded to two decimals. Example: 1536 bytes
			 // → 1.0.
			 float v=Math.round((transFerred - transMission)/1024f/(time/1000f)*100)/(float)100;
				if (transFerred != 0) {
					CustomMultipartEntity.this.listener.transferred(transFerred, v);
					transMission=transFerred;
				}
			}
		};
		// The first run comes after 1.5 s and then every 1.5 s on the Timer's own thread; ticks
		// before any byte is written report nothing.
		tRun.schedule(timerTask, time, time);
		
	}
	public void cancelTimerRun(){
		tRun.cancel();
	}
	
	/**
	 * The returned value never carries a charset parameter, whatever charset is passed;
	 * getContentType passes null.
	 */
	@Override
	protected String generateContentType(final String boundary, final Charset charset){
	    return "multipart/form-data; boundary=" + boundary;
	}

	/**
	 * httpmime 4.3+ builds the header itself (adding "; charset=UTF-8") without asking
	 * generateContentType, so the header is made here from it.
	 */
	@Override
	public Header getContentType() {
		// Example: a value of "multipart/form-data; boundary=xyz; charset=UTF-8" yields the
		// boundary "xyz", and the returned header is "multipart/form-data; boundary=xyz".
		String boundary = super.getContentType().getValue().replaceFirst(".*boundary=([^;]*).*", "$1");
		return new BasicHeader("Content-Type", generateContentType(boundary, null));
	}

	@Override
	public void writeTo(final OutputStream outstream) throws IOException {
		super.writeTo(new CountingOutputStream(outstream, this.listener));
		
	
	}
	 
	/**
	 * 重写write方法统计已写出的字节数，取消时抛出异常中断上传
	 * 
	 */
	public class CountingOutputStream extends FilterOutputStream {

		private final ProgressListener listener;
		private long transferred;

		public CountingOutputStream(final OutputStream out,
				final ProgressListener listener) {
			super(out);
			this.listener = listener;
			this.transferred = 0;
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			out.write(b, off, len);

			transFerred+=len;
			
			      
			// The check comes after the write, so the chunk in hand still goes out before the
			// IOException stops the upload; single-byte writes are not checked.
			if(isCancel){
				throw new IOException("cancel");
			}
			
		}

		@Override
		public void write(int b) throws IOException {
			out.write(b);
			this.transferred++;
			transFerred=transferred;
		}
	
	
	}

	public static interface ProgressListener {
	
		/**
		 * num is cumulative bytes written, and velocity is KB/s.
		 */
		void transferred(long num ,float velocity);
	}
	
}
