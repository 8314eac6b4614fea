/*
 * Gathers the log files that a LogPolicy lists for a date into one file in a destination
 * directory, optionally zipping it. packLogs calls mergeLogs. mergeLogs asks the policy for the
 * date's name, its file list and a suffix, calls prepare on the list, and then copies the files in
 * list order.
 */
package ralraro.log;

import com.tencent.base.util.FileUtils;
import com.tencent.base.util.IOUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 日志归档类.
 * 
 */
public class LogArchiver {
    private LogPolicy           source;

    public LogArchiver(LogPolicy source) {
        this.setSource(source);
    }
    
    /**
     * 把date对应的日志打包.
     * 
     * @param date
     * @param compress true-打包并压缩, false-只打包
     * @return File 打包后的日志文件, 如果未打包成功则返回null
     */
    public File packLogs(long date, File dest, boolean compress) {
    	// A null from the merge, meaning the write failed, ends packing with null.
    	File packed = mergeLogs(date,dest);
    	if(packed == null) return null;
        if(compress) {
            File zipped = new File(packed.getAbsolutePath() + ".zip");
            // The zip is written next to the merged file, with ".zip" appended to its path; the
            // merged file itself is left in place.
            return FileUtils.zip(packed, zipped) ? zipped : null;
        }
        return packed;
    }

    /**
     * 合并date对应的日志.
     * 
     * @param date
     * @return 合并后的日志文件. 如果原日志文件不存在, 则创建一个空的合并日志文件. <br/>
     * 如果创建/写入文件时出现错误(如存储空间不足),则合并日志失败, 返回null
     */
    private File mergeLogs(long date, File dest) {
    	File destFile = null;
        File name = getSource().nameFor(date);
        File[] srcFiles = getSource().listFiles(name);
        
        //创建或更新存放日志的信息压缩文件
        File logFile = new File(dest, name.getName() + getSource().suffix());
        // The old file is deleted first because the stream below opens in append mode and would
        // otherwise add to its content.
        if (logFile.exists()) {
        	logFile.delete();
        }
        
        // With no file list, an empty file is returned. A failed createNewFile is ignored and the
        // File is still returned.
        if (srcFiles == null) {
        	try {
        		logFile.createNewFile();
        	} catch (IOException e) {
        		// ignore
        	}
        	return logFile;
        }

        // merge
        getSource().prepare(srcFiles);

        byte[] b = new byte[0x2000]; // 8K-buffer

        BufferedOutputStream out = null;
        BufferedInputStream in = null;
        try {
        	out = new BufferedOutputStream(new FileOutputStream(logFile, true));
        	for (File f : srcFiles) {
        		// Closes the previous file's stream before opening the next one, so only one input
        		// is open at a time.
        		IOUtils.closeQuietly(in);
        		in = new BufferedInputStream(new FileInputStream(f));
        		for (int n; (n = in.read(b, 0, b.length)) > 0;) {
        			out.write(b, 0, n);
        		}
        	}
        	out.flush();
        	destFile = logFile;
        } catch (IOException e) {
        	// Any read or write error makes the result null, and bytes already written stay in
        	// logFile.
        	e.printStackTrace(); // 创建/写入合并日志文件时出错(存储空间可能不足)
        	destFile = null;
        } finally {
        	IOUtils.closeQuietly(out);
        	IOUtils.closeQuietly(in);
        }
        
        return destFile;
    }

    public LogPolicy getSource() {
        return source;
    }

    public void setSource(LogPolicy source) {
        this.source = source;
    }
}
