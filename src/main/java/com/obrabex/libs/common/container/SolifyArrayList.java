/*
 * Keeps an ArrayList in step with a file in the app's private "solid_list" directory, using Java
 * serialization. The constructor loads any saved list. Each add, remove or clear may then rewrite
 * the whole file, depending on _maxSize, where -1 means no limit. At most the first _maxSize
 * elements are written, and read or write errors are only logged.
 */
package com.obrabex.libs.common.container;

import android.content.Context;

import com.obrabex.libs.common.util.SwitchLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collection;

public class SolifyArrayList<E> extends ArrayList<E> {
	 
	private static final long serialVersionUID = 1L;
	private static final String LOG_TAG = SolifyArrayList.class.getSimpleName();
	
	private String _name;
	private int _maxSize;
	private String _path;
	
	public SolifyArrayList(Context context, String name, int maxSize) {
		_name = name;
		_maxSize = maxSize;
		// Two lists built with the same name use the same file.
		_path = context.getDir("solid_list", Context.MODE_PRIVATE) + "/" + _name;
		createList();
	}
	
	private void createList() {
		File file = new File(_path);
		if(file.exists() != false) {
			ArrayList<E> list = null;
			try {
				FileInputStream fInputStream = new FileInputStream(_path);
				ObjectInputStream objInputStream = new ObjectInputStream(fInputStream);
				// If reading or casting fails, the error is logged and the list starts empty.
				list = (ArrayList<E>) objInputStream.readObject();
				objInputStream.close();
			} catch (Exception e) {
				SwitchLogger.e(e);
			}
			if(list != null) {
				SwitchLogger.d(LOG_TAG, "get local list size : " + list.size());
				// Calls super.addAll so the overridden addAll does not write the file back right
				// after loading it.
				super.addAll(list);
			}
		} else 
			SwitchLogger.d(LOG_TAG, "list file not exist, file=" + _path + ", " + "create an empty list");
	}
	
	
	private void solidify() {
		SwitchLogger.d(LOG_TAG, "solidify");
		try {
			FileOutputStream fOutputStream = new FileOutputStream(_path);
			ObjectOutputStream objOutputStream = new ObjectOutputStream(fOutputStream);
			
			ArrayList<E> _c = this;
			// With _maxSize 20 and 25 elements, only the first 20 are written, and memory keeps
			// all 25.
			if(_maxSize != -1 && size() > _maxSize)
				_c = new ArrayList<E>(this.subList(0, _maxSize));
			
			objOutputStream.writeObject(_c);
			SwitchLogger.d(LOG_TAG, "solidify with size : " + _c.size() + ", maxSize:" + _maxSize + "," + "all size : " + size());
			objOutputStream.close();
		} catch (Exception e) {
			SwitchLogger.e(e);
		} 
	}
	
	private boolean isReachMaxSize() {
		return (_maxSize != -1 && size() >= _maxSize) ? true : false;
	}
	
	private boolean isOutOfMaxSize() {
		return (_maxSize != -1 && size() > _maxSize) ? true : false;
	}
	
	@Override
	public boolean add(E object) {
		// The limit is checked before adding. With a max of 3, an add at size 2 is written, but an
		// add at size 3 changes only memory.
		boolean shouldSolidify = !isReachMaxSize();
		boolean result = super.add(object);
		if(shouldSolidify)
			solidify();
		return result;
	}
	
	@Override
	public void add(int index, E object) {
		boolean shouldSolidify = !isReachMaxSize();
		super.add(index, object);
		if(shouldSolidify)
			solidify();
	}
	
	@Override
	public boolean addAll(Collection<? extends E> c) {
		boolean shouldSolidify = !isReachMaxSize();
		boolean result = super.addAll(c);
		if(shouldSolidify)
			solidify();
		return result;
	}
	
	@Override
	public boolean remove(Object object) {
		// After a removal the file is written only if the size is within the max. With a max of 3,
		// going from 5 to 4 elements writes nothing.
		boolean result = super.remove(object);
		if(!isOutOfMaxSize())
			solidify();
		return result;
	}
	
	@Override
	public E remove(int index) {
		E result = super.remove(index);
		if(!isOutOfMaxSize())
			solidify();
		return result;
	}
	
	@Override
	public boolean removeAll(Collection<?> c) {
		boolean result = super.removeAll(c);
		if(!isOutOfMaxSize())
			solidify();
		return result;
	}
	
	@Override
	public void clear() {
		// Clearing always writes, which saves an empty list.
		super.clear();
		solidify();
	}
}
