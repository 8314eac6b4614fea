/*
 * Wraps a LinkedList read from a serialized file in the app's private dead_list directory when
 * built and rewritten in full after each add, remove or clear. Callbacks report each item added
 * and each removed, including those trimmed by the size limit. Items must be serializable for
 * writes to succeed; read and write errors are only logged, leaving the list as it is in memory.
 */
package com.obrabex.libs.common.container;

import android.content.Context;

import com.obrabex.libs.common.util.SwitchLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collection;
import java.util.LinkedList;

/**
 * A list kept in a private file under its name: loaded when built, written back on each change.
 * At most maxSize items are kept (-1: no limit); items past it are dropped from the end.
 */
public class DeadList<E> {

	private static final String LOG_TAG = DeadList.class.getSimpleName();

	public interface DeadListCallback<E> {
		void onAdd(E item);

		void onRemove(E item);
	}

	private LinkedList<E> _list = new LinkedList<E>();
	private String _path;
	private int _maxSize;
	private DeadListCallback<E> _callback;

	public DeadList(Context context, String name, int maxSize, DeadListCallback<E> callback) {
		// The file is named after the given name, so two lists built with the same name share one
		// file.
		_path = context.getDir("dead_list", Context.MODE_PRIVATE) + "/" + name;
		_maxSize = maxSize;
		_callback = callback;
		load();
	}

	@SuppressWarnings("unchecked")
	private void load() {
		if (!new File(_path).exists()) {
			return;
		}
		try {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(_path));
			try {
				_list.addAll((LinkedList<E>) in.readObject());
			} finally {
				in.close();
			}
		} catch (Exception e) {
			// An unreadable file is logged and the list starts empty.
			SwitchLogger.e(e);
		}
	}

	/** The live list; after changing it directly, call solidify() to keep the change. */
	public LinkedList<E> getList() {
		return _list;
	}

	public int size() {
		return _list.size();
	}

	public void add(E item) {
		_list.add(item);
		if (_callback != null) {
			_callback.onAdd(item);
		}
		solidify();
	}

	public void addAll(Collection<? extends E> items) {
		for (E item : items) {
			_list.add(item);
			if (_callback != null) {
				_callback.onAdd(item);
			}
		}
		solidify();
	}

	public E remove(int position) {
		// A bad position throws IndexOutOfBoundsException before any callback or write.
		E item = _list.remove(position);
		if (_callback != null) {
			_callback.onRemove(item);
		}
		solidify();
		return item;
	}

	public boolean remove(E item) {
		boolean removed = _list.remove(item);
		if (removed) {
			if (_callback != null) {
				_callback.onRemove(item);
			}
			solidify();
		}
		return removed;
	}

	public void clear() {
		_list.clear();
		solidify();
	}

	/** Empties the list and deletes its file. */
	public void destroy() {
		_list.clear();
		// The file is deleted rather than rewritten; any later change creates it again through
		// solidify.
		new File(_path).delete();
	}

	/** Cuts the list to maxSize and writes it to its file. */
	public void solidify() {
		// A negative maxSize skips trimming; otherwise items come off the tail, so with maxSize 3
		// and five items the fifth, then the fourth, are removed, each reported to onRemove.
		while (_maxSize >= 0 && _list.size() > _maxSize) {
			E item = _list.removeLast();
			if (_callback != null) {
				_callback.onRemove(item);
			}
		}
		try {
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(_path));
			try {
				out.writeObject(_list);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			SwitchLogger.e(e);
		}
	}
}
