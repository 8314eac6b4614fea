/*
 * Serializable shop value object whose public fields come from the constructor, except the icon
 * URL, which is passed through GmqUrlUtil.getSizeUrl with argument 1.
 */
package com.obrabex.apps.guimiquan.zone;

import com.obrabex.apps.guimiquan.util.GmqUrlUtil;

import java.io.Serializable;

public class GuimiShop implements Serializable{
	private static final long serialVersionUID = -5413196853289512258L;
	public String shopId;
	public String shopName;
	public boolean talkable;
	public int status;
	public String shopIcon;
	public GuimiShop(String shopName, String shopId,String shopIcon, boolean talkable, int status){
		this.shopName = shopName;
		this.shopId = shopId;
		this.talkable = talkable;
		this.status = status;
		this.shopIcon = GmqUrlUtil.getSizeUrl(shopIcon, 1);
	}

}
