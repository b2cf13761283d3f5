/*
 * Base type for drawable sign elements: each records its element type and creation time, copies
 * the current view transform into offset and scale fields, and computes bounds lazily. A transform
 * change sets the dirty flag, so the next bounds query calls the subclass's updateBounds.
 */
package com.nj.wellsign.young.quill;

import android.graphics.Rect;
import android.graphics.RectF;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

public abstract class SignElement
{	public enum ElementType
	{	FOUNTAINPEN,
		PENCIL,
		MOVE,
		ERASER,
		TEXT,
		LINE,
		ARROW,
		IMAGE,
		DATE,
		ADDSIGN,
		SEAL,
		SIGNAREA;
	}
	
	protected ElementType type;
	
	public ViewTransform transform = new ViewTransform();
	
	protected float offsetX = 0;
	protected float offsetY = 0;
	protected float scale = 1;
	
	protected RectF bounds = new RectF();
	
	protected Rect clipBounds = new Rect();
	
	private Date timestamp;
	
	protected boolean dirty = true;
	
	protected SignElement (ElementType type)
	{	this.setTimestamp(new Date());
		this.type = type;
	}

	public Date getTimestamp() 
	{	return timestamp;
	}
	
	public void applyTransform (ViewTransform transform)
	{	if (this.transform.isSameAs(transform)) return;
		this.transform.copyFrom(transform);
		this.offsetX = transform.offsetX;
		this.offsetY = transform.offsetY;
		this.scale = transform.scale;
			
		this.dirty = true;
	}
	
	public abstract void write (DataOutputStream output) throws IOException;


	public void setTimestamp(Date timestamp) 
	{	this.timestamp = timestamp;
	}

	public RectF getBounds ()
	{	if (dirty) updateBounds ();
		return bounds;
	}
	
	public Rect getClipBounds ()
	{	if (dirty) updateBounds();
		return clipBounds;
	}

	protected abstract void updateBounds();

}
