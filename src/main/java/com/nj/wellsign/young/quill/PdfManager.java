/*
 * Wraps one PDF document held by a process-wide instance. getInstance builds the manager once, and
 * that initializes and unlocks the PDF library. openDocument, openPdf, createDocument or
 * convertAndOpen then set document and filePath, and the render, page-editing, annotation-export
 * and fit methods all work on that document. setDimensions must run before renderPage, fitWidth or
 * fitPage, because the screen sizes it stores drive their geometry. Bitmaps that callers hand back
 * through cacheBitmap fill two pools that obtainBitmap draws from. saveToFile writes changes
 * through a temporary file that replaces filePath, and release frees the bitmaps, the document,
 * the library and the shared instance.
 */
package com.nj.wellsign.young.quill;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Base64;
import android.util.Log;
import android.view.WindowManager;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.PDFLibrary;
import com.zaltero.gsdk.pdf.PDFDocument;
import com.zaltero.gsdk.pdf.PDFMetadata;
import com.zaltero.gsdk.pdf.PDFPage;
import com.zaltero.gsdk.pdf.Progress;
import com.zaltero.gsdk.pdf.RenderContext;
import com.zaltero.gsdk.pdf.Renderer;
import com.zaltero.gsdk.utils.FileHandler;
import com.zaltero.gsdk.utils.SizeF;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nj.wellsign.young.quill.data.store.PageManager;
import com.nj.wellsign.young.wellsignsdk.bean.Line2Json;
import com.nj.wellsign.young.wellsignsdk.bean.Stroke2Json;
import com.nj.wellsign.young.wellsignsdk.bean.Text2Json;
import com.nj.wellsign.young.wellsignsdk.util.FileUtils2;
import com.nj.wellsign.young.wellsignsdk.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class PdfManager {

	public static String unlockSerial = "EjWXZCz1JP/cIBW0juOFxwnaleBSOrkmpuv+N+Q2yUoeVUvw+xlfWA==";
	public static String unlockKey = "8f3o18FtvRkJBDfqrVZS6bY43sPl03NVJRXFY4ItKf8LL6zGRPV+YRXLx6Udgzxq2bL0z3HL71WDKRzapcx6w3jA1clGpCeTfPAQpcXeVfxn1gEz69EM+Jrww+oNOPHXA6OIKoTJWKAlFJH8oRJ3IUMbsMOjhFNsXq+mDdaJzrR0oRE+Kq9cw9fgSDj9vAlgAserygnUHGu9c6MIh7RrxpxYWXYoOyUmtjhDNxAvt/ZhJtBMFeDD4eG2REgwl0dmBUqc79+d+i/z7zRyZ4HE9eudli2DDpi10wOQGZ3e4oYFlYMII/h+faPt5rVse7rv2W5bsJZjURXzbaCAddMcuU444wyi2zxtVwTTj2B3FxzR5iGGU5zlfpaNyngIGxZW1+FAD3FLBH2fHCJ67vAg4lxqfI6nGmwDITRJeYlMb+5ONsfjRW+nkINkPfG4r0Q6rrJpRFeJmB0pNBNrhQWQXOlc9pcv0loMKj0AWKC1VHb3BL/6uapCFXKN1jSUbTGLxrZ6UvsqgnvzxZUdl/N14HaVPBQM8whWYmzZ2rjKOCKeKaehuVL5aHiWpUibK4BGNlyvA9VgZQKHfc41PkTrzK3PJYs6hPtSpVV5525ciOhbqvBVZf9q0t0c1t56ZGzf3jKT8zIdH8Dxna0AOkI3GriWOl0f9fOL3NMWJZAm6noqUl1kTqegM0t1/0LxnUOatZq4WNYDXB1aV4DrW15VPxxAwS21tHuZP6GYu+DrdRr4WhuuQ9/5hwckl8jLYhEI+88ylkWWbRZsWK1evb6+ZnsiLTKXWoYwL1xFJdG1v38ymOB8Sax9/GfG4epJsNmNdZeCV6B3v1A5VBSaOwyQi2JbZ4qcECadQx+JVdM5+XHcDXAMTWtoS/6ArcJ2346w6kpJ9UmEepAb6O+Ouri+KUKoag6aOsXWxY9J4nIswwcDelDq7ZuKDnkzd8mmjNTZAyrjB6pPgindsl5ac4vtcS7YJJCTquUA3dy+y2B0U1hYNVzLJ9k7ZVCoc4hola6hW+jcG7uCjGKjD0jcPJC1e33Ghdaqt1JYss63D2pDy6KfMw3crpFtFMh8R/4KPZkWORm2lHB+H+mvN1ECRfAXgW2NE5xbOqr2upaKRXjM2f4Itosj4qGuwPjOMGQ01EYzY/y5g01e0tPN59tByLqGPj2KCSpPMPQj25EX98XOmcC2tMbkpk4ksm5WwoglragMjpx8eJ63FL7/VKkjiOzkaXhF8DCs7lEMb6m006xC90oca5wJ/7HmNHpSE4qQ7VuJU/NeKlB6ASqfdpeaXtLo4X+BmSKWNu2K33tfG4X34tmTqh/cVDVo+sv5Nqs92GRuMPZjBda/c40zDttShMpNl6c+0Y450oT2Br43nR5FqWmBBuHKy+iHVxXXFCv2KXMEOksxoqiAfZGjI2g4CXTMQksBfBHayb7as7iW09o5IDmc0JQs2wMCphD5nLGTboE2EtKF9ywZuijkTw01q200YenrGohOwIzvf74ODsfkmm7GkaxJN15LiwpMzWSJemcBQtF3497v+3FOarkLPGRZIf9letfR6sFuVm7YRIxYb2T2/6MltmF9SiOsXqJaVZVqYktRPyzR4v25DnlFa4seY/NGKtlDePjH+A==";

	/**
	 * The document that every page, metadata and save operation uses. It stays null until an open
	 * or create method succeeds, is replaced by readMetadata and readIndexedMetadata, and is set
	 * to null again by release or by a failed render before the render reopens filePath.
	 */
	protected PDFDocument document = null;
	PDFLibrary library = null;

	
	static {
		// The native library has to be loaded before any PDFLibrary call, so it is loaded once
		// when the class is first used.
		System.loadLibrary("fsdk_android");
	}

	/**
	 * Path of the last opened or created file; saveToFile writes to it and the render methods
	 * reopen it after a failure.
	 */
	private String filePath;
	/**
	 * Read by cacheBitmap to tell page changes apart, by deletePage to pick the page to remove,
	 * and by release to pick the page to close.
	 */
	protected int currentPage = 0;
	/**
	 * A cached page count, refreshed after each operation that adds or removes pages; the render
	 * methods return null while it is zero or less.
	 */
	protected int pageCount = 0;
	protected SizeF pageSize;
	// 屏幕的宽高
	protected int baseWidth = 0;
	protected int baseHeight = 0;
	/**
	 * Zoom of the last bitmap pooled for an unchanged page; cacheBitmap compares new zooms against
	 * it.
	 */
	protected float lastZoom;
	/**
	 * Set from the view size by setDimensions; renderPage caps its bitmap size to these, and
	 * fitWidth and fitPage use them as the screen area a page is fitted into.
	 */
	protected int maxWidth = 0;
	protected int maxHeight = 0;

	private Context context; 
	private int viewWidth;
	private int viewHeight;
	private int cacheHeight = 0;

	/**
	 * Opened on the first importPagesFrom call and kept, so later calls import from that same
	 * document whatever path they pass.
	 */
	private PDFDocument importDocument;
	/**
	 * Passed to library.initialize as 200 * 1024 * 1024 = 209,715,200 bytes.
	 */
	private int heapMb = 200;
	/**
	 * The render loops keep going only while this is true; each render call clears it on entry and
	 * sets it just before its render loop.
	 */
	private boolean rendering = false;

	/**
	 * Up to three bitmaps pooled by cacheBitmap, which obtainBitmap takes from the front for
	 * reuse.
	 */
	private ArrayList<Bitmap> cachedBitmaps = new ArrayList<Bitmap>(3);
	/**
	 * Overflow pool that cacheBitmap trims to seven entries; obtainBitmap never takes from it, so
	 * its bitmaps are only dropped, recycled here on trimming, or recycled in release.
	 */
	private ArrayList<Bitmap> spareBitmaps = new ArrayList<Bitmap>(7);
	private static PdfManager sharedInstance = null;


	/**
	 * Page number for which cacheBitmap last pooled a bitmap; starts at 0 and is set back to 0 by
	 * resetPageId.
	 */
	protected int lastCachePage = 0;

	/**
	 * Reuses a cached bitmap only when zoom is at most 1.005 and at least two are cached, so the
	 * last cached bitmap is never handed out. The reused bitmap is removed from cachedBitmaps and
	 * belongs to the caller. If its size does not match width x height, it is recycled and a new
	 * ARGB_8888 bitmap is created.
	 */
	private Bitmap obtainBitmap(int width, int height, float zoom) {
		// 未放大时尽量复用缓存中尺寸相同的bitmap
		if (zoom > 1.005f || cachedBitmaps.size() <= 1) {
			return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		}

		// The oldest pooled bitmap is taken first, and it leaves the pool whether it is reused or
		// replaced.
		Bitmap bitmap = cachedBitmaps.remove(0);
		if (bitmap == null || bitmap.isRecycled() || width != bitmap.getWidth() || height != bitmap.getHeight()) {
			if (bitmap != null) {
				bitmap.recycle();
				bitmap = null;
			}
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		}
		return bitmap;
	}


	/**
	 * Initializes the shared PDF library with a 200 MB heap budget and unlocks it with the two
	 * given strings. A failure is printed and rethrown, so no manager is built.
	 */
	public PdfManager(Context context,String ayd1,String ayd2) throws PDFException {
		this.context = context;
		library = PDFLibrary.getInstance();
		try {
			library.initialize(heapMb * 1024 * 1024, true);
			library.unlock(ayd1, ayd2);
		} catch (PDFException e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Returns the one shared manager and creates it on the first call. Later calls ignore their
	 * context and both strings, so the first caller's context stays in use until release clears
	 * sharedInstance.
	 */
	public static PdfManager getInstance(Context context, String ayd1, String ayd2) throws PDFException {
		System.out.println("走获取pdfmanager了");
		context.getSharedPreferences("zaltero", Context.MODE_PRIVATE);
		if (sharedInstance == null) {
			sharedInstance = new PdfManager(context, ayd1,ayd2);
		}else {
			Log.e("LKY", "复用了pdfManager");
		}
		return sharedInstance;
	}

	/**
	 * Parse errors are logged here and not passed on. The loop keeps calling continueProgress
	 * while it returns 1, and an error ends it. A page parsed before gives no progress.
	 */
	private void parsePage(int page) {
		try {
			PDFPage pdfPage;

			// Page indexes start at 0, as the callers' loops over countPages show.
			pdfPage = document.getPage(page);
			Progress progress = pdfPage.startParse(0);
			if (progress != null) {
				// 1 表示尚未解析完成
				int ret = Progress.TOBECONTINUED;
				// The loop runs while the library reports more work; on an exception the break
				// still reaches release below.
				while (ret == Progress.TOBECONTINUED) {
					try {
						ret = progress.continueProgress(30);
					} catch (PDFException e) {
						if (e.getLastError() == 3) {
							Log.e("PDFException", " Progress.ROLLBACK..1");
						} else if (e.getLastError() == -4) {
							Log.e("PDFException", "ERRCODE_UNRECOVERABLE..1");
							e.printStackTrace();
						}
						break;
					}

				}
				progress.release();
			}

		} catch (PDFException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores value Base64-encoded under label in the document metadata, and getMetadataString
	 * reverses this. Both sides convert with the platform default charset. The change stays in
	 * memory until saveToFile writes the document.
	 */
	private void saveMetadataString(String label, String value) {
		try {
			document.getMetadata().setString(label, Base64.encodeToString(value.getBytes(), Base64.DEFAULT));
		} catch (PDFException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Opens filePath read-only and returns 0 on success, 1 when the library reports a password
	 * error, and 2 for any other library error. An empty password opens the file without one.
	 */
	public int openDocument(String filePath, String password) {
		try {
			this.filePath = filePath;
			FileHandler fh = FileHandler.create(filePath, FileHandler.FILEMODE_READONLY);
			if (StringUtils.isEmpty(password)) {
				document = PDFDocument.open(fh, null);
			} else {
				document = PDFDocument.open(fh, password.getBytes());
			} 
			pageCount = document.countPages();
			return 0;
		} catch (PDFException e) {
			e.printStackTrace();
			if (e.getLastError() == PDFException.ERRCODE_PASSWORD)
				return 1;
			else
				return 2;
		}

	}

	/**
	 * Parses and renders one page into a bitmap of at most maxWidth x maxHeight and returns it, or
	 * null on any parse, render or memory failure. The page is fitted to the view by width or
	 * height and scaled by zoom, and startx and starty shift the rendered area so a zoomed page
	 * can be panned inside the fixed-size bitmap.
	 */
	public Bitmap renderPage(int startx, int starty, float zoom, int pageToRender) {
		Bitmap bitmap = null;
		try {
			System.out.println(pageToRender+"页，pdfmanager里面开始正式渲染" );
			rendering = false;
			if(pageCount<=0){
				System.out.println("pageCount是0，返回了");
				return null;
			}
			if(this.document==null){
				return null;
			}
			PDFPage pdfPage = this.document.getPage(pageToRender);
			System.out.println("获取pdf页成功");
			Bitmap returnValue = null;
			Progress progress = pdfPage.startParse(0);
			if (progress != null) {
				int parseRet = Progress.TOBECONTINUED;
				while (parseRet == Progress.TOBECONTINUED) {
					try {
						parseRet = progress.continueProgress(30);
					} catch (PDFException e) {
						System.out.println("上面这边渲染崩溃了："+e.getLastError());
						if (e.getLastError() == 3) {
							Log.e("PDFException", " Progress.ROLLBACK..1");
						} else if (e.getLastError() == -4) {
							Log.e("PDFException", "ERRCODE_UNRECOVERABLE..1");
							e.printStackTrace();
						}
						System.out.println(pdfPage.getIndex()+"页，上面崩溃返回了");
						return null;

					}

				}
				progress.release();
			}
			pageSize = pdfPage.getSize();
			// Scale if necessary
			float pageScale = pageSize.getWidth() / (float) viewWidth;
			// Whichever axis needs the larger page-to-view ratio decides the fit. For example, a
			// 600x800 page in a 1200x1600 view gives 0.5 on both axes, so the width branch runs.
			float pageHeightScale = pageSize.getHeight() / (float) viewHeight;
			int cacheWidth = maxWidth;
			int cacheHeight = maxHeight;
			int renderSizeX = -1;
			int renderSizeY = -1;
			if (pageScale >= pageHeightScale) {
				// Width fit: the bitmap is maxWidth wide, and its height is the fitted page height
				// times zoom, capped at maxHeight. For the 600x800 page in 1200x1600 at zoom 2,
				// the render area is 2400x3200, while the bitmap stays 1200x1600.
				renderSizeX = (int) (viewWidth * zoom);
				renderSizeY = (int) ((pageSize.getHeight() / pageScale) * zoom);
				int normalHeight = (int) (pageSize.getHeight() / pageScale);
				float adjHeight = normalHeight * zoom;
				if (adjHeight > maxHeight) {// adjHeight is bigger than the maxHeight
					adjHeight = maxHeight;
				}
				cacheHeight = (int) adjHeight;
			} else {
				// Height fit: the bitmap is maxHeight tall, and its width is the fitted page width
				// times zoom, capped at maxWidth. For a 600x1000 page in 1200x1600, the ratio is
				// 0.625, so at zoom 1 the width is 600/0.625 = 960.
				renderSizeX = (int) ((pageSize.getWidth() / pageHeightScale) * zoom);
				renderSizeY = (int) (viewHeight * zoom);
				int normalWidth = (int) (pageSize.getWidth() / pageHeightScale);
				float adjWidth = normalWidth * zoom;
				if (adjWidth > maxWidth) {
					cacheWidth = maxWidth;
				} else {
					cacheWidth = (int) adjWidth;
				}
			}
			Log.e("width", String.valueOf(renderSizeX));
			// Maps the page onto a device rectangle at startx, starty with the zoomed size, which
			// is usually larger than the bitmap, so only the part inside the bitmap is drawn.
			Matrix transform = pdfPage.getDisplayMatrix(startx, starty, renderSizeX, renderSizeY, 0);
			try {
				bitmap = obtainBitmap(cacheWidth, cacheHeight, zoom);
				// A reused bitmap still holds the pixels of an earlier render, so it is cleared
				// before drawing.
				bitmap.eraseColor(Color.WHITE);
				Renderer renderer;
				try {
					renderer = Renderer.create(bitmap);
				} catch (PDFException e) {
					return null;
				}
				RenderContext renderContext = RenderContext.create();
				renderContext.setMatrix(transform);
				renderContext.setFlags(25);
				renderContext.setHalftoneLimit(Integer.MAX_VALUE);

				Progress renderProgress = pdfPage.startRender(renderContext, renderer, 0);
				int ret = 0;
				rendering = true;

				if (renderProgress != null) {
					ret = Progress.TOBECONTINUED;
					while (ret == Progress.TOBECONTINUED && rendering) {
						try {
							ret = renderProgress.continueProgress(30);
						} catch (PDFException e) {
							// Only the -4 code is logged, but any render exception blanks the
							// bitmap, releases the progress and gives back null. The bitmap is not
							// returned to a pool here.
							if (e.getLastError() != 3 && e.getLastError() == -4) {
								Log.e("PDFException", "ERRCODE_UNRECOVERABLE..");
								e.printStackTrace();
							}
							bitmap.eraseColor(Color.WHITE);
							renderProgress.release();


							return null;
						}
					}
				}
				System.out.println("$$$$$$$$跳出渲染了，ret为："+ret+"$$$$$$$");
				renderProgress.release();
				returnValue = bitmap;
			} catch (PDFException e) {
				System.out.println("渲染这边崩溃："+e.toString());
			}catch (OutOfMemoryError oome) {
				System.out.println("渲染这边崩溃了2："+oome.toString());
				// OOM is recoverable, so don't crash
				System.out.println("内存溢出了");
			}
			return returnValue;
		} catch (PDFException e1) {
			e1.printStackTrace();

			if(document!=null){
				try {
					document.close();
				} catch (PDFException e) {
					e.printStackTrace();
				}
				document = null;
			}
			
			openPdf(filePath);
			
		}
		return null;

	}

	/**
	 * Adds one blank page after the last one, with the same fixed size createDocument uses,
	 * refreshes pageCount and writes the file.
	 */
	public void appendPage() {
		
		try {
			pageCount = document.countPages();
			PDFPage page = document.createPage(pageCount);
			page.setSize(595.44f, 841.68f);
			pageCount = document.countPages();
			saveToFile();
		} catch (PDFException e) {
			Log.e("LKY", "异常"+e.getMessage()+"/-/"+e.getLastError());
			e.printStackTrace();
		}
	}

	/**
	 * Removes the page at currentPage, then moves currentPage back by one but not below 0, and
	 * saves. For example, deleting while on page 0 leaves currentPage at 0.
	 */
	public void deletePage(int position) {
		try {
			PDFPage page = document.getPage(currentPage);
			document.deletePage(page);
			currentPage--;
			if (currentPage < 0) {
				currentPage = 0;
			}
			pageCount = document.countPages();
			saveToFile();
			Log.e("LKY", "删除PDF页面 还剩多少页" + pageCount);
		} catch (PDFException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores the view size in every size field; the render and fit methods divide by these, so
	 * this must run before them.
	 */
	public void setDimensions(int w, int h) {
		baseWidth = w;
		maxWidth = w;
		viewWidth = w;
		baseHeight = h;
		maxHeight = h;
		cacheHeight = h;
		viewHeight = h;
	}


	/**
	 * 我对缓存的bitmap的使用场景是：
	 * 1.有一个缓存list容量为3，额外备用的list容量为7；
	 * 2.如果lastCachePage不为currentPage，并且缓存list不满3张的话，就加入到缓存list中，并更新lastCachePage为currentPage。其中lastCachePage初始化时为0.
	 * 3.如果lastCachePage和currentPage不一致时，就加入到备用列表中，备用列表超过7张，就移除列表中的第一张并回收掉这个bitmap。更新lastCachePage为currentPage
	 * 4.如果lastCachePage和currentPage一致的话，就在zoom发生变化时加入到备用列表中，当列表中的bitmap数量超过7张时，只移除列表中的第一张，不回收
	 * 5.如果lastCachePage和currentPage一致的话，就在zoom没有发生变化时加入到备用列表中，当列表中的bitmap数量超过7张时，移除第一张，zoom小于1.005时对其进行回收
	 */
	public void cacheBitmap(Bitmap bitmap, float zoom) {
		// Only a page change with fewer than three bitmaps pooled adds to cachedBitmaps. Because
		// lastCachePage starts at 0, bitmaps pooled while still on page 0 go to spareBitmaps.
		// After setCurrentPage(1), the next bitmap goes to cachedBitmaps and lastCachePage becomes
		// 1. So the reusable pool grows by at most one bitmap per page change.
		if (lastCachePage == currentPage || cachedBitmaps.size() >= 3) {
			Bitmap tmpBitmap = null;
			if (lastCachePage != currentPage) {
				lastCachePage = currentPage;
				// Pooled bitmaps belong to the manager from here on and may be recycled by later
				// calls or by release, so callers must stop drawing them once they are handed
				// over.
				spareBitmaps.add(bitmap);
				if (spareBitmaps.size() > 7) {
					tmpBitmap = spareBitmaps.remove(0);
				} else {
					return;
				}
			} else if (lastZoom != zoom) {
				lastZoom = zoom;
				spareBitmaps.add(bitmap);
				if (spareBitmaps.size() > 7) {
					spareBitmaps.remove(0);
				}
				return;
			} else {
				spareBitmaps.add(bitmap);
				if (spareBitmaps.size() > 7) {
					tmpBitmap = spareBitmaps.remove(0);
				} else {
					return;
				}
				if (!(zoom < 1.005f)) {
					tmpBitmap = null;
				}
			}

			if (tmpBitmap != null) {
				tmpBitmap.recycle();
			}
			return;
		}
		cachedBitmaps.add(bitmap);
		lastCachePage = currentPage;

	}

	/**
	 * For each position i in pagesList, converts that page's strokes, texts and lines to JSON
	 * beans. It appends them after any list already stored under page_stroke_i, page_text_i and
	 * page_sign_i, then writes each merged list back. Passing the same items twice stores them
	 * twice. Nothing is saved to disk until saveToFile runs.
	 */
	public void exportAnnotations(LinkedList<QuillPage> pagesList) {
		for (int i = 0; i < pagesList.size(); i++) {
			LinkedList<InkStroke> strokes = pagesList.get(i).getStrokes();
			List<Stroke2Json> newStrokesJson = new ArrayList<Stroke2Json>();
			for (InkStroke s : strokes) {
				newStrokesJson.add(s.toJson());
			}
			Gson gson = new Gson();

			List<Stroke2Json> mergedStrokesJson;
			List<Stroke2Json> strokeJson = null;
			// getMetadataString returns null for a missing key, and Gson returns null for null
			// input, so a page with no stored strokes starts from the new list alone.
			strokeJson = gson.fromJson(getMetadataString("page_stroke_" + i), new TypeToken<List<Stroke2Json>>() {
			}.getType());
			if (strokeJson != null) {
				strokeJson.addAll(newStrokesJson);
				mergedStrokesJson = strokeJson;
			} else {
				mergedStrokesJson = newStrokesJson;
			}
			if (mergedStrokesJson != null) {
				saveMetadataString("page_stroke_" + i, gson.toJson(mergedStrokesJson));
			}

			LinkedList<TextItem> texts = pagesList.get(i).texts;
			List<Text2Json> newTextsJson = new ArrayList<Text2Json>();
			for (TextItem ts : texts) {
				newTextsJson.add(ts.toJson());
			}

			List<Text2Json> mergedTextsJson;
			List<Text2Json> textsJson = null;
			textsJson = gson.fromJson(getMetadataString("page_text_" + i), new TypeToken<List<Text2Json>>() {
			}.getType());
			if (textsJson != null) {
				textsJson.addAll(newTextsJson);
				mergedTextsJson = textsJson;
			} else {
				mergedTextsJson = newTextsJson;
			}
			if (mergedTextsJson != null) {
			saveMetadataString("page_text_" + i, gson.toJson(mergedTextsJson));
			}

			LinkedList<LineItem> signs = pagesList.get(i).lines;
			List<Line2Json> signsJson = new ArrayList<Line2Json>();
			for (LineItem sign : signs) {
				Line2Json ln = sign.toJson();
				signsJson.add(ln);
			}

			List<Line2Json> mergedSignsJson;
			List<Line2Json> signsJsonSavedInPdf = null;
			signsJsonSavedInPdf = gson.fromJson(getMetadataString("page_sign_" + i), new TypeToken<List<Line2Json>>() {
			}.getType());
			if (signsJsonSavedInPdf != null) {
				signsJsonSavedInPdf.addAll(signsJson);
				mergedSignsJson = signsJsonSavedInPdf;
			} else {
				mergedSignsJson = signsJson;
			}
			if (mergedSignsJson != null) {
				saveMetadataString("page_sign_" + i, gson.toJson(mergedSignsJson));
			}
		}
	}

	/**
	 * Fits each page to the screen width, maps the screen area the page occupies back to page
	 * space, and has each QuillPage write its annotations into the PDF page through that matrix.
	 * Parse errors are ignored. It returns false if the page list is null or any page fails, and
	 * saves only when every page succeeded.
	 */
	public boolean fitWidth(PageManager pageManager) {
		float scale = Math.min(this.maxHeight, this.maxWidth);
		int offsetPxPerWidth = 0;
		try {
			for (int i = 0; i < document.countPages(); i++) {
				parsePage(i);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (pageManager.getPages() == null) {
			return false;
		}
		try {
			for (int i = 0; i < pageManager.getPages().size(); i++) {
				// 用pdf的每页size转换为当前屏幕上的显示区域
				int croppedPxOnScreen = 0;
				PDFPage pdfPage = this.document.getPage(i);
				// For example, a 600x800 page with maxWidth 1200 gives a ratio of 0.5 and a height
				// of 1600. With maxHeight 2000, the page is centred 200 pixels from the top.
				float pdfPageRatio = pdfPage.getSize().getWidth() / this.maxWidth;
				int pdfPageHeight = (int) (pdfPage.getSize().getHeight() / pdfPageRatio);
				if (this.maxHeight > pdfPageHeight) {
					croppedPxOnScreen = (this.maxHeight - pdfPageHeight) / 2;
				}
				// 取得当前的本地填写数据
				QuillPage quillPage = pageManager.getPage(i);
				if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					// In landscape the whole gap is used instead of half, and offsetPxPerWidth is
					// that gap times maxWidth/(maxWidth+0.0005). This is just under the gap, so
					// the int cast can lower it by one, for example 200 becoming 199.
					croppedPxOnScreen = this.maxHeight - pdfPageHeight;
					scale = this.maxWidth + 0.0005f;
					offsetPxPerWidth = (int) (croppedPxOnScreen * (this.maxWidth / scale));
				} else {
					offsetPxPerWidth = 0;
				}
				Rect renderRect = new Rect(0, croppedPxOnScreen, this.maxWidth, croppedPxOnScreen + pdfPageHeight);
				// The page rectangle is given with top = height and bottom = 0, matching the
				// upward y axis of PDF page space.
				Matrix ctm = pdfPage.transformDeviceToPage(renderRect, new RectF(0,
						(int) pdfPage.getSize().getHeight(), (int) pdfPage.getSize().getWidth(), 0), 0);
				int rotation = pdfPage.getRotation();
				// For rotations 1 and 3 the page rectangle swaps width and height, and the matrix
				// is built with the opposite code (1 uses 3, 3 uses 1); rotation 2 keeps the
				// rectangle and uses 2.
				if (rotation == 1) {
					ctm = pdfPage.transformDeviceToPage(renderRect, new RectF(0,
							(int) pdfPage.getSize().getWidth(), (int) pdfPage.getSize().getHeight(), 0), 3);
				} else if (rotation == 2) {
					ctm = pdfPage.transformDeviceToPage(renderRect, new RectF(0,
							(int) pdfPage.getSize().getHeight(), (int) pdfPage.getSize().getWidth(), 0), 2);
				} else if (rotation == 3) {
					ctm = pdfPage.transformDeviceToPage(renderRect, new RectF(0,
							(int) pdfPage.getSize().getWidth(), (int) pdfPage.getSize().getHeight(), 0), 1);
				}
				// The vertical gap in pixels is what gets passed to setOffsetX.
				quillPage.setOffsetX(croppedPxOnScreen);
				quillPage.setZoom(scale);
				quillPage.setViewTransform(0, offsetPxPerWidth, scale);
				quillPage.exportToPdf(pdfPage, ctm);

			}
		} catch (PDFException e2) {
			e2.printStackTrace();
			System.out.println("pdf固化存在异常："+e2.getLastError());
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("固化存在异常："+e.getMessage());
			return false;
		}
		saveToFile();
		return true;
	}

	/**
	 * Each page fills either the width or the height, chosen by quillPage.isVertical(), and is
	 * centred on both axes.
	 */
	public boolean fitPage(PageManager pageManager, boolean takeUpWholeScreen) {
		try {
			for (int i = 0; i < document.countPages(); i++) {
				parsePage(i);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (pageManager.getPages() == null) {
			return false;
		}
		try {
			for (int i = 0; i < pageManager.getPages().size(); i++) {
				// 用pdf的每页size转换为当前屏幕上的显示区域
				PDFPage pdfPage = this.document.getPage(i);
				// 取得当前的本地填写数据
				QuillPage quillPage = pageManager.getPage(i);
				int pdfPageWidth, pdfPageHeight;

				float scale;
				if (quillPage.isVertical()) {
					// A vertical page fills maxWidth. Otherwise the scale is the width the page
					// gets when its height fills maxHeight, so a 600x800 page with maxHeight 1600
					// gets 1200.
					scale = maxWidth;
				} else {
					scale = maxHeight * pdfPage.getSize().getWidth() / pdfPage.getSize().getHeight();
				}

				// One axis fills the screen and the other keeps the page's aspect ratio. For
				// example, a vertical 600x800 page with maxWidth 1000 gets a ratio of 0.6 and a
				// height of 1333.
				if (quillPage.isVertical()) {
					// note:宽度需要铺满
					pdfPageWidth = (int) maxWidth;
					float pdfPageRatio = (float) pdfPage.getSize().getWidth() / maxWidth;

					pdfPageHeight = (int) (pdfPage.getSize().getHeight() / pdfPageRatio);
				} else {
					// note:高度需要铺满
					pdfPageHeight = (int) maxHeight;
					float pdfPageRatio = (float) pdfPage.getSize().getHeight() / maxHeight;
					pdfPageWidth = (int) (pdfPage.getSize().getWidth() / pdfPageRatio);
				}
				// 取得实际该pdf页转换到当前屏幕上的偏移
				int croppedPxOnScreen = 0;
				// The gaps on both axes are halved so the page is centred. For the 600x800 page on
				// a 1000x2000 screen, the top gap is (2000 - 1333) / 2 = 333 and the side gap is
				// 0.
				if (this.maxHeight > pdfPageHeight) {
					croppedPxOnScreen = (this.maxHeight - pdfPageHeight) / 2;
				}
				int croppedPxPerWidth = 0;

				if (this.maxWidth > pdfPageWidth) {
					croppedPxPerWidth = (this.maxWidth - pdfPageWidth) / 2;

				}

				Rect renderRect = new Rect(croppedPxPerWidth, croppedPxOnScreen, croppedPxPerWidth + pdfPageWidth,
						croppedPxOnScreen + pdfPageHeight);
				// The page's own box is used instead of a rectangle from the origin, so a box that
				// does not start at 0,0 still maps correctly.
				RectF pageRect = pdfPage.getBox(0);
				Matrix ctm = pdfPage.transformDeviceToPage(renderRect, pageRect, 0);
				int rotation = pdfPage.getRotation();
				int rotateDegree = 0;
				// Rotation 1 is passed on as 270 degrees and code 3, rotation 3 as 90 degrees and
				// code 1, and rotation 2 as 180 degrees; for 1 and 3, the rectangle swaps width
				// and height, offset by the box origin.
				if (rotation == 1) {
					rotateDegree = 270;
					ctm = pdfPage.transformDeviceToPage(renderRect,
							new RectF(pageRect.left, (int) (pdfPage.getSize().getWidth() + pageRect.bottom),
									(int) (pdfPage.getSize().getHeight() + pageRect.left), pageRect.bottom),
							3);

				} else if (rotation == 2) {
					rotateDegree = 180;
					ctm = pdfPage.transformDeviceToPage(renderRect, pageRect, 2);
				} else if (rotation == 3) {
					rotateDegree = 90;
					ctm = pdfPage.transformDeviceToPage(renderRect,
							new RectF(pageRect.left, (int) (pdfPage.getSize().getWidth() + pageRect.bottom),
									(int) (pdfPage.getSize().getHeight() + pageRect.left), pageRect.bottom),
							1);
				}
				quillPage.setOffset(croppedPxOnScreen, croppedPxPerWidth);
				quillPage.setZoom(scale);
				quillPage.setViewTransform(0, 0, scale);
				quillPage.exportToPdf(pdfPage, ctm, rotateDegree);

			}
		} catch (PDFException e2) {
			e2.printStackTrace();
			System.out.println("pdf固化存在异常："+e2.getLastError());
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("固化存在异常："+e.getMessage());
			return false;
		}
		saveToFile();
		return true;
	}

	/**
	 * Opens the file read-only with no password and refreshes pageCount. On failure it returns
	 * false and leaves document as it was; the render methods also use this to recover.
	 */
	public boolean openPdf(String filePath) {
		try {
			this.filePath = filePath;
			document = PDFDocument.open(FileHandler.create(filePath, FileHandler.FILEMODE_READONLY), null);
			pageCount = document.countPages();
			return true;
		
		} catch (PDFException e) {	
			Log.e("LKY", "加载PDF失败," + "异常信息为" + e.getLastError() + e.getMessage());
			e.printStackTrace();
			return false;
		} 
	}

	/**
	 * Renders a one-third-size ARGB_4444 preview of a page into a new bitmap that is never pooled.
	 * Parsing and failure recovery match renderPage, but the size comes from the display width
	 * instead of setDimensions, and both orientations fit the page to the width.
	 */
	public Bitmap renderThumbnail(int startx, int starty, float zoom, int pageToRender) {
		Bitmap bitmap = null;
		try {
			System.out.println(pageToRender+"页，pdfmanager里面开始正式渲染" );
			rendering = false;
			if(pageCount<=0){
				System.out.println("pageCount是0，返回了");
				return null;
			}
			if(this.document==null){
				return null;
			}
			PDFPage pdfPage = this.document.getPage(pageToRender);
			System.out.println("获取pdf页成功");
			Bitmap returnValue = null;
			Progress progress = pdfPage.startParse(0);
			if (progress != null) {
				int parseRet = Progress.TOBECONTINUED;
				while (parseRet == Progress.TOBECONTINUED) {
					try {
						parseRet = progress.continueProgress(30);
					} catch (PDFException e) {
						System.out.println("上面这边渲染崩溃了："+e.getLastError());
						if (e.getLastError() == 3) {
							Log.e("PDFException", " Progress.ROLLBACK..1");
						} else if (e.getLastError() == -4) {
							Log.e("PDFException", "ERRCODE_UNRECOVERABLE..1");
							e.printStackTrace();
						}
						System.out.println(pdfPage.getIndex()+"页，上面崩溃返回了");
						return null;

					}

				}
				progress.release();
			}
			pageSize = pdfPage.getSize();
			WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			float screenWidth = windowManager.getDefaultDisplay().getWidth();
			float screenHeight = windowManager.getDefaultDisplay().getHeight();
			int renderSizeX;
			int renderSizeY;
			float pageScale;
			int bitmapHeight;
			int orientation;
			if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				// pageScale is the page width over the screen width; a 600x800 page on a 1080-wide
				// screen gives 0.556, so its fitted height is 1440.
				pageScale = pageSize.getWidth() / screenWidth;
				System.out.println("计算出来的放大倍率为：" + pageScale);
				renderSizeX = (int) (screenWidth * zoom);
				renderSizeY = (int) ((pageSize.getHeight() / pageScale) * zoom);
				bitmapHeight = (int) screenHeight;
				if (renderSizeY < screenHeight) {
					bitmapHeight = (int) (pageSize.getHeight() / pageScale);
				}
				System.out.println("得到的bitmap的高度为：" + bitmapHeight);
				orientation = 2;
			} else {
				pageScale = pageSize.getWidth() / screenWidth;
				renderSizeX = (int) (screenWidth * zoom);
				renderSizeY = (int) ((pageSize.getHeight() / pageScale) * zoom);
				bitmapHeight = (int) (pageSize.getHeight() / pageScale);
				orientation = 1;
			}
			Log.e("width", String.valueOf(renderSizeX));
			// 缩略图按三分之一尺寸渲染
			Matrix transform = pdfPage.getDisplayMatrix(startx, starty, renderSizeX / 3, renderSizeY / 3, 0);
			int bitmapWidth = (int) screenWidth;
			// In both orientations the bitmap height used is the fitted page height. The 600x800
			// page on a 1080-wide screen gives a 360x480 thumbnail, and the render matrix above is
			// divided by three to match.
			int thumbHeight = orientation != 1 ? (int) (pageSize.getHeight() / pageScale) : bitmapHeight;
			try {
				bitmap = Bitmap.createBitmap(bitmapWidth / 3, thumbHeight / 3, Bitmap.Config.ARGB_4444);
				bitmap.eraseColor(Color.WHITE);
				Renderer renderer;
				try {
					renderer = Renderer.create(bitmap);
				} catch (PDFException e) {
					return null;
				}
				RenderContext renderContext = RenderContext.create();
				renderContext.setMatrix(transform);
				renderContext.setFlags(17);

				Progress renderProgress = pdfPage.startRender(renderContext, renderer, 0);
				int ret = 0;
				rendering = true;

				if (renderProgress != null) {
					ret = Progress.TOBECONTINUED;
					while (ret == Progress.TOBECONTINUED && rendering) {
						try {
							ret = renderProgress.continueProgress(30);
						} catch (PDFException e) {
							if (e.getLastError() != 3 && e.getLastError() == -4) {
								Log.e("PDFException", "ERRCODE_UNRECOVERABLE..");
								e.printStackTrace();
							}
							bitmap.eraseColor(Color.WHITE);
							renderProgress.release();
							return null;
						}
					}
				}
				System.out.println("$$$$$$$$跳出渲染了，ret为："+ret+"$$$$$$$");
				renderProgress.release();
				returnValue = bitmap;
			} catch (PDFException e) {
				System.out.println("渲染这边崩溃："+e.toString());
			}catch (OutOfMemoryError oome) {
				System.out.println("渲染这边崩溃了2："+oome.toString());
				System.out.println("内存溢出了");
			}
			return returnValue;
		} catch (PDFException e1) {
			e1.printStackTrace();

			if(document!=null){
				try {
					document.close();
				} catch (PDFException e) {
					e.printStackTrace();
				}
				document = null;
			}

			openPdf(filePath);

		}
		return null;
	}

	public PDFDocument getDocument() {
		return document;
	}

	/**
	 * The new value drives which page cacheBitmap treats as current, which page deletePage removes
	 * and which page release closes.
	 */
	public void setCurrentPage(int currentPage) {
		System.out.println("设置了新的页数，上一页为："+this.currentPage+",现在的页为："+currentPage);
		this.currentPage = currentPage;
	}
	
	/**
	 * Creates the file on disk if it does not exist, then makes a new document with one page at
	 * index 0. The result is saved to filePath.
	 */
	public boolean createDocument(String filePath) {
		try {
			this.filePath = filePath;
			File file = new File(filePath);
			if(!file.exists()){
				file.createNewFile();
			}
			// The new document exists only in memory until saveToFile below writes it to filePath
			// through the temporary file.
			document = PDFDocument.create();
			PDFPage page = document.createPage(0);
			page.setSize(595.44f, 841.68f);
			pageCount = document.countPages();
			saveToFile();
			return true;
		} catch (PDFException e) {	
			Log.e("LKY", "加载PDF失败," + "异常信息为" + e.getLastError() + e.getMessage());
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Deletes any file at absolutePath, converts toBeConverted into it with FileUtils2.convert,
	 * and opens the result. Every page except the first is then removed, the file is saved only
	 * when its count was not already 1, and true is returned on success or false on a library
	 * error.
	 */
	public boolean convertAndOpen(String toBeConverted, String absolutePath) {
		try {
			this.filePath = absolutePath;
			File file = new File(absolutePath);
			if(file.exists()){
				file.delete();
			}
			FileUtils2.convert(toBeConverted, absolutePath);
			document = PDFDocument.open(FileHandler.create(absolutePath, FileHandler.FILEMODE_READONLY), null);
			 int count = document.countPages();
			 // 只保留第一页
			if(count!=1){
				// Pages are deleted from the last one down to index 1, so the indexes of the pages
				// still to delete do not shift.
				for (int i = count-1; i > 0; i--) {
					 PDFPage page = document.getPage(i);
					 document.deletePage(page);
					}
				 saveToFile();
			}
			pageCount = document.countPages();
			
			return true;
		} catch (PDFException e) {	
			e.printStackTrace();
			return false;
		}
	}

	public int getCurrentPage() {
		return currentPage;
	}

	/**
	 * Opens the given file into the document field, which replaces the current document for every
	 * later call. It returns the raw metadata string without Base64 decoding, or null on any
	 * exception.
	 */
	public String readMetadata(String key, String filePath) {
		try {
			FileHandler fh = FileHandler.create(filePath, FileHandler.FILEMODE_READONLY);
			document = PDFDocument.open(fh, null);
			String data = document.getMetadata().getString(key);
			fh.release();
			return data;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Unlike setDimensions, this updates only the height fields and leaves the widths and the
	 * cacheHeight field unchanged.
	 */
	public void setHeight(int h) {
		baseHeight = h;
		maxHeight = h;
		viewHeight = h;
	}

	public void importPagesFrom(String importfile) {
		try {
			// The imported pages go in at index pageCount - 1 of the current document, and the
			// page count and file are refreshed afterwards.
			pageCount = document.countPages();
			if (importDocument == null)
				importDocument = PDFDocument.open(FileHandler.create(importfile, FileHandler.FILEMODE_READONLY), null);
			Progress p = PDFDocument.startImportPages(document, pageCount - 1, importDocument, new int[] { 0, 1 }, null);
			if (p != null) {
				int ret = Progress.TOBECONTINUED;
				while (ret == Progress.TOBECONTINUED) {
					// Passing 0 to continueProgress lets the import finish in one blocking loop.
					ret = p.continueProgress(0);
				}
			}
			p.release();
			pageCount = document.countPages();
			saveToFile();
		} catch (PDFException e) {
			e.printStackTrace();
		}
	}

	public int getPageCount() {
		return pageCount;
	}

	/**
	 * Reverses saveMetadataString. It returns null when the key is missing or empty, or on any
	 * exception, including when no document is open.
	 */
	public String getMetadataString(String label) {
		try {
			String s = document.getMetadata().getString(label);
			if (!StringUtils.isEmpty(s)) {
				return new String(Base64.decode(s.getBytes(), Base64.DEFAULT));
			}
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * Opens the file into the document field and reads the metadata keys key + i for every page
	 * index i, such as page_stroke_0 and page_stroke_1. Only non-empty values go into the map,
	 * still Base64-encoded as saveMetadataString stored them. It returns null on any exception.
	 */
	public Map<Integer, String> readIndexedMetadata(String key, String fileName) {
		try {
			FileHandler fh = FileHandler.create(fileName, FileHandler.FILEMODE_READONLY);
			document = PDFDocument.open(fh, null);
			PDFMetadata meta = document.getMetadata();
			int pageCount = document.countPages();
			Map<Integer, String> values = new HashMap<Integer, String>();
			for (int i = 0; i < pageCount; i++) {
				String value = meta.getString(key + i);
				if (!StringUtils.isEmpty(value)) {
					values.put(i, value);
				}
			}
			fh.release();
			return values;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 先保存到临时文件，再用临时文件替换当前文件
	 */
	public void saveToFile() {
		String path = this.filePath;
		try {
			System.out.println("固化成功之后，走这边的保存了");
			// The document was opened read-only from filePath, so it is written beside it first,
			// for example a.pdf goes to a.pdf.tmpwellsign.pdf. The original is deleted and the
			// temp file renamed over it only after the save loop has finished, so a save failure
			// leaves the original file in place.
			String tmpfile = path + ".tmpwellsign.pdf";
			FileHandler fhSave = FileHandler.create(tmpfile, FileHandler.FILEMODE_WRITE);
			Progress progress = document.startSaveToFile(fhSave, 8);
			if (progress != null) {
				int ret = Progress.TOBECONTINUED;
				while (ret == Progress.TOBECONTINUED) {
					ret = progress.continueProgress(0);
				}
			}
			progress.release();
			fhSave.release();
			new File(path).delete();
			new File(tmpfile).renameTo(new File(path));
			System.out.println("保存完成了");
		} catch (PDFException e) {
			System.out.println( "保存失败,异常信息为："+e.getLastError());
			e.printStackTrace();
		}

	}

	/** Forgets which page the bitmap cache was last filled for, as when the document was opened. */
	public void resetPageId() {
		lastCachePage = 0;
	}

	public void reset() {


	}

	/**
	 * Recycles every pooled bitmap, including any a caller still holds after passing it to
	 * cacheBitmap. It then closes the current page, or page 0 when the current page cannot be
	 * fetched, closes the document and destroys the library. Clearing sharedInstance makes the
	 * next getInstance build and unlock a fresh manager.
	 */
	public void release() {
		try {
			System.out.println("走pdfmanager的destory了");
			for (Bitmap bitmap : cachedBitmaps) {
				if (bitmap != null) {
					bitmap.recycle();
				}
			}
			cachedBitmaps.clear();

			for (Bitmap bitmap : spareBitmaps) {
				if (bitmap != null) {
					bitmap.recycle();
				}
			}
			spareBitmaps.clear();

			if (document != null && library != null) {
				if(document.getPage(currentPage)!=null){
					document.getPage(currentPage).unloadAnnots();
					document.closePage(document.getPage(currentPage));
	
				}else{
					document.getPage(0).unloadAnnots();
					document.closePage(document.getPage(0));
				}
				document.close();
				document = null;
			}
			if(library!=null){
				library.destroy();
			}
			sharedInstance = null;
			System.gc();

		} catch (PDFException e) {
			System.out.println("关闭pdfmanager发生了异常:"+e.getLastError());
			e.printStackTrace();
		}
	}

}
