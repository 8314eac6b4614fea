/*
 * Looks up the signing certificates of an installed package, digests the first usable one with
 * DataUtil and returns it encoded by ByteCodec, or an empty string when nothing can be read.
 */
package ralraro.device;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import ralraro.codec.ByteCodec;

import com.tencent.base.util.DataUtil;

/** 应用签名信息 */
public class AppSignature {

    /** 获取指定包的签名摘要，失败时返回空串 */
    public static String getSignatureHash(Context context,
			String packageName) {
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			int j;
			if (packageInfo == null)
				return "";
			if (packageInfo.signatures == null)
				return "";
			int i = packageInfo.signatures.length;
			if (i <= 0)
				return "";
			j = packageInfo.signatures.length;
			// Only the first signature that is non-null and gives a non-null digest is used; the
			// rest are skipped.
			for (int c = 0; c < j; ++c) {
				Signature signature = packageInfo.signatures[c];
				if (signature == null)
					continue;
				byte[] digest = DataUtil
						.digest(signature.toByteArray());
				if (null == digest) {
					continue;
				}
				return ByteCodec.encode(digest);
			}
		} catch (Throwable throwable) {

		}
		// Reached when there are no signatures, none yields a digest, or any Throwable (such as an
		// unknown package) was caught above.
		return "";
	}

}
