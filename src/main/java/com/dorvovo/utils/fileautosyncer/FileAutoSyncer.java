/*
 * Keeps a file's text and a handler-derived value in memory, rereading the file when its
 * modification time is newer than the last check and writing new text back on request. Reads run
 * on the calling thread or in a scheduled Eclipse Job, and one shared ReentrantLock lets only one
 * read or write run at a time. The handler always gets either (null, text) or (error, null).
 */
package com.dorvovo.utils.fileautosyncer;

import com.dorvovo.utils.IOUtils;
import com.dorvovo.utils.shims.function.BiFunction;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * 简化文件读写操作工具类
 * 
 * 读取文件的内容到内存中，本地文件更新后重新读取，并可将内容写回本地文件
 *
 */
public class FileAutoSyncer<T> {
	File file;
	protected String text;
	protected T lastResult;
	private FileAutoSyncerOptions<T, String> options;
	/**
	 * Time of the last read attempt or write; a file whose lastModified is not later than this
	 * counts as unchanged, and a missing file reports 0, so it is not read.
	 */
	private long lastCheckLocalTime = 0;

	// 如果为真的时候，文件io再次失败，不会回调handler（除非需要结果）
	protected boolean lastCheckFailed;

	private volatile Lock lock = new ReentrantLock();
	private AtomicBoolean busy = new AtomicBoolean(false);

	public FileAutoSyncer(File file) {
		this.file = file;
		this.options = new FileAutoSyncerOptions<>();
		init();
	}

	public FileAutoSyncer(File file, FileAutoSyncerOptions<T, String> options) {
		this.file = file;
		this.options = options;
		init();
	}

	public FileAutoSyncer(File file, BiFunction<IOException, String, T> handler) {
		this.file = file;
		FileAutoSyncerOptions<T, String> options = new FileAutoSyncerOptions<>();
		options.handler = handler;
		this.options = options;
		init();
	}

	private void init() {
		if (options.firstLoad == FileAutoSyncerOptions.FirstLoadType.NOW) {
			readFile(false, false);
		} else if (options.firstLoad == FileAutoSyncerOptions.FirstLoadType.NOW_SYNC) {
			readFileSync(false, false);
		}
		initWatch();
	}

	private void initWatch() {
	}

	public void close() {
	}

	@Override
	public void finalize() {
	}

	public void reload() {
		readFile(true, options.aggressive);
	}

	public void reloadSync() {
		readFileSync(true, true);
	}

	public T getImmediate() {
		if (lastResult == null) {
			reload();
		}
		return lastResult;
	}

	public T getSync() {
		if (lastResult == null) {
			reloadSync();
		}
		return lastResult;
	}

	private void readFileSync(boolean soft, boolean needResult) {
		// Soft checks within 60 s of the previous one stop here if the file is unchanged, e.g.
		// last check at 100000 ms, now 130000, lastModified 90000.
		if (soft && System.currentTimeMillis() - lastCheckLocalTime < 60 * 1000) {
			if (file.lastModified() <= lastCheckLocalTime) {
				return;
			}
		}
		// If another thread already holds the lock, this call waits for that read or write to
		// finish and returns, leaving that thread's result in lastResult.
		if (lock.tryLock()) {
			// 由本线程负责读取
			busy.set(true);
		} else {
			// 先获得锁，然后等待完成后释放
			lock.lock();
			lock.unlock();
			return;
		}
		try {
			if (file.lastModified() > lastCheckLocalTime && (needResult || options.aggressive)) {
				// dirty
				try (InputStream inputStream = new FileInputStream(file)) {
					this.text = IOUtils.InputStream2String(inputStream);
				}
				System.out.println("Read " + file);
				System.out.println(text);

				this.lastResult = (options.lazyHandler && needResult) ? null : options.handler.apply(null, this.text);
				System.out.println("this.lastResult==null? = " + (this.lastResult == null));
			}
			this.lastCheckFailed = false;
		} catch (IOException error) {

			this.text = null;
			this.lastResult = null;
			// During a run of failures the handler is called with the error only when a result is
			// needed, so a failing file is reported once rather than on every check.
			if (needResult || !this.lastCheckFailed) {
				this.lastResult = (options.lazyHandler && needResult) ? null : options.handler.apply(error, null);
			}
			this.lastCheckFailed = true;
		} finally {
			lastCheckLocalTime = System.currentTimeMillis();
			lock.unlock();
			busy.set(false);
		}
	}

	/**
	 * Returns at once; the result reaches lastResult later, when the job runs.
	 */
	private void readFile(boolean soft, boolean needResult) {
		new Job("readFile") {
			protected IStatus run(IProgressMonitor monitor) {
				readFileSync(soft, needResult);
				return Status.OK_STATUS;
			}
		}.schedule();
	}

	public void write(String string) {
		lock.lock();
		try {
			this.text = string;
			FileUtils.write(this.file, string);
			// Stamped after writing so that the next check does not reread this write.
			lastCheckLocalTime = System.currentTimeMillis();
			this.lastResult = options.handler.apply(null, string);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} finally {
			lock.unlock();
		}
	}

}
