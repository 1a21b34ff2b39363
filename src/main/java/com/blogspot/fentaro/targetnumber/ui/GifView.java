/*
 * Animated GIF view built on android.graphics.Movie, loaded from the gif style attribute, from
 * setGifResource or from a file. In looping mode onDraw picks the frame from uptime elapsed since
 * the first draw, modulo the movie duration. It draws that frame scaled by AppUtils.density and
 * posts a re-invalidation after 200 ms, which goes through only while the visible flag is set. The
 * screen and visibility callbacks update that flag and restart drawing. In one-shot mode frameTime
 * is not advanced, so the same frame is redrawn.
 */
package com.blogspot.fentaro.targetnumber.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.blogspot.fentaro.targetnumber.R;

import app.util.AppUtils;
import app.util.Logger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class GifView extends View {

	/**
	 * Used when Movie reports zero duration, so the modulo in updateFrameTime never divides by
	 * zero.
	 */
	private final static int DEFAULT_MOVIE_DURATION = 5000;//5 secs
	public int frameTime;
	/**
	 * Zero until the first looped draw, and not reset when a new GIF is set, so playback continues
	 * the old timeline.
	 */
	public long startTime;
	public Movie movie;
	public volatile boolean oneShot;
	public int resourceId;
	public Handler handler;
	public int getGifResource() {
		return resourceId;
	}

	public boolean visible = true;

	public GifView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		handler = new Handler();
	}

	public GifView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
		handler = new Handler();
	}
	public final void init(final Context ctx, final AttributeSet attrs, final int defStyle) {
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		TypedArray a = ctx.obtainStyledAttributes(attrs, R.styleable.GifView, defStyle, R.style.Widget_GifView);
		// -1 means no resource, leaving movie null so onDraw draws nothing.
		resourceId = a.getResourceId(R.styleable.GifView_gif, -1);
		oneShot = a.getBoolean(R.styleable.GifView_oneShot, false);
		a.recycle();
		if (resourceId != -1) {
			decodeGifResource();
		}
	}

	public void setGifResource(int id) {
		resourceId = id;
		decodeGifResource();
		requestLayout();
	}

	private void decodeGifResource() {
		// A bad id throws Resources.NotFoundException, a runtime exception this catch does not
		// handle.
		try (InputStream in = getResources().openRawResource(resourceId)) {
			movie = Movie.decodeStream(in);
		} catch (IOException x) {
			Logger.logThrowable(x);
		}
	}

	/**
	 * Unlike setGifResource this neither requests layout nor invalidates, so the new movie appears
	 * at the next draw.
	 */
	public void setGifImageUri(File file) {
		if (file == null) {
			return;
		}
		try (BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file), 16 * 1024)) {
			bis.mark(16 * 1024);
			movie = Movie.decodeStream(bis);
		} catch (Exception x) {
			Logger.logThrowable(x);
		}
	}

	@Override
	public void onScreenStateChanged(int screenState) {
		super.onScreenStateChanged(screenState);
		// All three callbacks overwrite the same flag, so the latest wins; a window turning
		// visible sets it even while the view itself is hidden.
		visible = screenState == SCREEN_STATE_ON;
		invalidateIfVisible();
	}

	@Override
	public void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		visible = visibility == VISIBLE;
		invalidateIfVisible();
	}

	@Override
	public void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		visible = visibility == VISIBLE;
		invalidateIfVisible();
	}

	@Override
	public void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		visible = getVisibility() == VISIBLE;
	}

	@Override
	public void onDraw(Canvas canvas) {
		if (movie == null) {
			return;
		}
		if (oneShot) {
			drawFrame(canvas);
		} else {
			updateFrameTime();
			drawFrame(canvas);
			handler.postDelayed(new Runnable() {
				public void run() {
					GifView.invalidateView(GifView.this);
				}
			}, 200);
		}
	}

	public final void updateFrameTime() {
		long time = SystemClock.uptimeMillis();
		if (startTime == 0) {
			startTime = time;
		}
		int duration = movie.duration();
		if (duration == 0) {
			duration = DEFAULT_MOVIE_DURATION;
		}
		// Example: start 1000, now 6300, duration 5000 gives frame 300.
		frameTime = (int) ((time - startTime) % duration);
	}

	public final void drawFrame(Canvas canvas) {
		movie.setTime(frameTime);
		canvas.save();
		final float scale = AppUtils.density;
		canvas.scale(scale, scale);
		movie.draw(canvas, 0, 0);
		canvas.restore();
	}

	public final void invalidateIfVisible() {
		if (visible) {
			postInvalidateOnAnimation();
		}
	}
	public static void invalidateView(GifView view) {
		view.invalidateIfVisible();
	}
}
