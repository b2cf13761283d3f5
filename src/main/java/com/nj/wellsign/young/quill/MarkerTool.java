/*
 * Selection tool that turns each gesture point into a PickArea placed through the page's view
 * transform. On completion it adds the result to the view both as an annotation and as a pick
 * area; partial drawing and cancel do nothing. The stroke width is fixed at 30.
 */
package com.nj.wellsign.young.quill;

/**
 * 
 * 圈选辅助类
 * 
 */

public class MarkerTool extends AnnotationTool {
	protected MarkerTool(HandWriterView view) {
		super(view, view.getOnlyPenInput());
	}

	@Override
	protected Annotation createPoint(float x, float y, float pressure) {
		return new PickArea(getPage().getViewTransform(), x, y);
	}

	@Override
	protected void onPartialDraw(Annotation.Point2 p, boolean firstPaint) {}

	@Override
	protected void onStrokeComplete(Annotation annotation) {
		view.addAnnotation(annotation);
		PickArea pickArea=(PickArea)annotation;
		view.addPickArea(pickArea,false);
	
	}

	@Override
	protected void onStrokeCancel() {}

	@Override
	protected float getStrokeWidth() {
		return 30.0f;
	}

}
