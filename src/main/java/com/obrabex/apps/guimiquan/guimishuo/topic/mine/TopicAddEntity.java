/*
 * Holds the label, loading flag and visibility flag of a strip's button cell; a new instance
 * starts visible, not loading, with the given label.
 */
package com.obrabex.apps.guimiquan.guimishuo.topic.mine;

class TopicAddEntity {

	private String _text;
	private boolean _isLoading;
	private boolean _visible;
	
	public TopicAddEntity(String text) {
		_text = "";
		_isLoading = false;
		_visible = true;
		_text = text;
	}
	
	public void setLoading(boolean isLoading) {
		_isLoading = isLoading;
	}
	
	public void setVisible(boolean isVisible) {
		_visible = isVisible;
	}
	
	public String getTxt() {
		return _text;
	}
	
	public boolean getLoading() {
		return _isLoading;
	}
	
	public boolean getVisible() {
		return _visible;
	}
}
