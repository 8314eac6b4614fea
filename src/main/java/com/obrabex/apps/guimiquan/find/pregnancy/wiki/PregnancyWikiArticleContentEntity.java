/*
 * Holds one article body block: type marks content as paragraph text (TYPE_TXT) or as the image
 * source passed to the bitmap loader (TYPE_PIC), and ratio, as width over height, sizes pictures.
 */
package com.obrabex.apps.guimiquan.find.pregnancy.wiki;

public class PregnancyWikiArticleContentEntity
{
	public static final int TYPE_TXT = 1;
	public static final int TYPE_PIC = 2;
	private int type;
	private String content;
	private double ratio;
	
	public PregnancyWikiArticleContentEntity(int type, String content, double ratio) {
		this.type = type;
		this.content = content;
		this.ratio = ratio;
	}

	public int getType() {
		return type;
	}

	public String getContent() {
		return content;
	}

	public double getRatio() {
		return ratio;
	}
}
