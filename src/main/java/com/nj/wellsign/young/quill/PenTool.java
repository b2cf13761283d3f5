/*
 * Text tool built like the marker tool, except createPoint yields a TextItem placed through the
 * page's view transform. A completed stroke is added to the view as an annotation and as a text
 * item, and the edit controller leaves editing. commitStroke normalises the item's corners,
 * reapplies the view state to the page and redraws.
 */
package com.nj.wellsign.young.quill;

/**
 * 
 * 写文字
 * 
 */
public class PenTool extends AnnotationTool {
	protected PenTool(HandWriterView view) {
		super(view, view.getOnlyPenInput());
	}

	@Override
	protected Annotation createPoint(float x, float y, float pressure) {
		return new TextItem(getPage().getViewTransform(), x, y);
	}

	@Override
	protected void onPartialDraw(Annotation.Point2 p, boolean firstPaint) {
	}

	@Override
	protected void onStrokeComplete(Annotation annotation) {
		this.view.addAnnotation(annotation);
		TextItem textItem = (TextItem) annotation;
		this.view.addTextItem(textItem);
		this.view.editController.setEditing(false);
	}

	@Override
	protected void commitStroke(Annotation annotation) {
		TextItem textItem = (TextItem) annotation;
		textItem.normalizeCorners();
		this.view.getPage().apply(this.view.state);
		this.view.invalidate();
	}

	@Override
	protected void onStrokeCancel() {
	}

	@Override
	protected float getStrokeWidth() {
		return 30.0f;
	}

}
