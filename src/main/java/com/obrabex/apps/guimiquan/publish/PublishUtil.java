/*
 * Marks local file paths with a FILE prefix and strips it again; a path counts as marked only if
 * something follows the prefix. For example, "FILE" alone is treated as unmarked, and
 * addFilePrefix turns it into "FILEFILE".
 */
package com.obrabex.apps.guimiquan.publish;

public class PublishUtil {

	public static boolean isSDCardPath(String path) {
		return path.startsWith("FILE") && path.length() > "FILE".length();
	}

	public static String removeFilePrefix(String path) {
		return isSDCardPath(path) ? path.substring("FILE".length(), path.length()) : path;
	}

	public static String addFilePrefix(String path) {
		return isSDCardPath(path) ? path : "FILE" + path;
	}

}
