/*
 * Keeps a bounded first-in first-out queue in a serialized file in the app's private solid_queue
 * directory, read at construction and rewritten in full after every enqueue or dequeue. Callbacks
 * report items added and items pushed out or taken; read and write errors are only logged.
 */
package com.obrabex.libs.common.container;

import android.content.Context;

import com.obrabex.libs.common.util.SwitchLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.LinkedList;

/**
 * A first-in first-out queue of at most capacity items kept in a private file under its name.
 * Enqueuing into a full queue pushes out the oldest item.
 */
public class SolidQueue<E> {

	public interface SolidQueueCallback<E> {
		void onAdd(E element);

		void onRemove(E element);
	}

	private LinkedList<E> _queue = new LinkedList<E>();
	private String _path;
	private int _capacity;
	private SolidQueueCallback<E> _callback;

	public SolidQueue(Context context, String name, int capacity, SolidQueueCallback<E> callback) {
		_path = context.getDir("solid_queue", Context.MODE_PRIVATE) + "/" + name;
		_capacity = capacity;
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
				_queue.addAll((LinkedList<E>) in.readObject());
			} finally {
				in.close();
			}
		} catch (Exception e) {
			SwitchLogger.e(e);
		}
	}

	/** The items, oldest first. */
	public LinkedList<E> getQueue() {
		// The live list: changes made through it are written only at the next enqueue or dequeue.
		return _queue;
	}

	public int size() {
		return _queue.size();
	}

	public void enqueue(E element) {
		// A loop rather than one removal, so a queue loaded larger than capacity is cut down at
		// once; capacity 3 holding a, b, c has a removed and reported before d is added and
		// reported. A capacity of 0 or less keeps just the newest item.
		while (_queue.size() >= _capacity && !_queue.isEmpty()) {
			removed(_queue.removeFirst());
		}
		_queue.addLast(element);
		if (_callback != null) {
			_callback.onAdd(element);
		}
		solidify();
	}

	/** Takes the oldest item out; null when empty. */
	public E dequeue() {
		if (_queue.isEmpty()) {
			return null;
		}
		E element = _queue.removeFirst();
		removed(element);
		solidify();
		return element;
	}

	private void removed(E element) {
		if (_callback != null) {
			_callback.onRemove(element);
		}
	}

	private void solidify() {
		try {
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(_path));
			try {
				out.writeObject(_queue);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			SwitchLogger.e(e);
		}
	}
}
