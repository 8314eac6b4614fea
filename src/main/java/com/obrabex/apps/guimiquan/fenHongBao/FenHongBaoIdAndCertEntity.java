/*
 * Holds the cert string parsed from the reply.
 */
package com.obrabex.apps.guimiquan.fenHongBao;

public class FenHongBaoIdAndCertEntity {

	private String cert;
	
	public String getCert() {
		return cert;
	}

	FenHongBaoIdAndCertEntity(String cert){
		this.cert = cert;
	}
}
