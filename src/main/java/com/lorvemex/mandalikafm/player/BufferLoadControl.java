package com.lorvemex.mandalikafm.player;

import android.os.Handler;
import android.util.Log;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.upstream.Allocator;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.util.PriorityTaskManager;

/**
 * {@link LoadControl} implementation whose buffer durations are scaled by {@link #AUDIO_BUFFER_MULTIPLIER}.
 */
public final class BufferLoadControl implements LoadControl {

  /**
   * Public and mutable. Constructors read it once, but onTracksSelected reads it on every call, so a change
   * affects the targets of existing instances too.
   */
  public static int AUDIO_BUFFER_MULTIPLIER = 4;
  private final DefaultAllocator allocator;
  private final long minBufferUs;
  private final long maxBufferUs;
  private final long playbackBufferUs;
  private final long rebufferBufferUs;
  private final PriorityTaskManager priorityTaskManager;

  private int targetBufferSize;
  private boolean isBuffering;
  private BufferListener listener;
  private Handler handler;

  /**
   * Constructs a new instance.
   */
  public BufferLoadControl() {
    this(new DefaultAllocator(true, C.DEFAULT_BUFFER_SEGMENT_SIZE));
  }

  /**
   * Constructs a new instance, using default buffer durations.
   *
   * @param allocator The {@link DefaultAllocator} that will be used by the instance.
   */
  public BufferLoadControl(DefaultAllocator allocator) {
    this(
        allocator,
        15000,
        30000,
        DefaultLoadControl.DEFAULT_BUFFER_FOR_PLAYBACK_MS,
        DefaultLoadControl.DEFAULT_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS);
  }

  /**
   * Constructs a new instance.
   *
   * @param allocator The {@link DefaultAllocator} that will be used by the instance.
   * @param minBufferMs The minimum buffer duration in milliseconds, before scaling by
   *     {@link #AUDIO_BUFFER_MULTIPLIER}.
   * @param maxBufferMs The maximum buffer duration in milliseconds, before scaling by
   *     {@link #AUDIO_BUFFER_MULTIPLIER}.
   * @param bufferForPlaybackMs The duration of media that must be buffered for playback to start or
   *     resume following a user action such as a seek, in milliseconds.
   * @param bufferForPlaybackAfterRebufferMs The default duration of media that must be buffered for
   *     playback to resume after a rebuffer, in milliseconds.
   */
  public BufferLoadControl(
      DefaultAllocator allocator,
      int minBufferMs,
      int maxBufferMs,
      long bufferForPlaybackMs,
      long bufferForPlaybackAfterRebufferMs) {
    this(
        allocator,
        minBufferMs,
        maxBufferMs,
        bufferForPlaybackMs,
        bufferForPlaybackAfterRebufferMs,
        null);
  }

  /**
   * Constructs a new instance.
   *
   * @param allocator The {@link DefaultAllocator} that will be used by the instance.
   * @param minBufferMs The minimum buffer duration in milliseconds, before scaling by
   *     {@link #AUDIO_BUFFER_MULTIPLIER}.
   * @param maxBufferMs The maximum buffer duration in milliseconds, before scaling by
   *     {@link #AUDIO_BUFFER_MULTIPLIER}.
   * @param bufferForPlaybackMs The duration of media that must be buffered for playback to start or
   *     resume following a user action such as a seek, in milliseconds.
   * @param bufferForPlaybackAfterRebufferMs The default duration of media that must be buffered for
   *     playback to resume after a rebuffer, in milliseconds.
   * @param priorityTaskManager The {@link PriorityTaskManager} to receive events.
   */
  public BufferLoadControl(
      DefaultAllocator allocator,
      int minBufferMs,
      int maxBufferMs,
      long bufferForPlaybackMs,
      long bufferForPlaybackAfterRebufferMs,
      PriorityTaskManager priorityTaskManager) {
    this.allocator = allocator;
    int multiplier = AUDIO_BUFFER_MULTIPLIER;
    // The product stays an int until the 1000L factor, so minBufferMs times multiplier must fit in
    // an int. Defaults: 15000 × 4 × 1000 = 60,000,000 µs, a 60 s minimum.
    minBufferUs = minBufferMs * multiplier * 1000L;
    // The same int rule applies here. The default 30000 ms becomes 120,000,000 µs, a 120 s
    // maximum. The playback thresholds below are not scaled.
    maxBufferUs = multiplier * maxBufferMs * 1000L;
    playbackBufferUs = bufferForPlaybackMs * 1000L;
    rebufferBufferUs = bufferForPlaybackAfterRebufferMs * 1000L;
    this.priorityTaskManager = priorityTaskManager;
  }

  public void setBufferListener(BufferListener listener, Handler handler) {
    this.listener = listener;
    this.handler = handler;
  }

  @Override
  public void onStopped() {
    resetBuffering(true);
  }

  @Override
  public void onPrepared() {
    resetBuffering(false);
  }

  @Override
  public void onReleased() {
    resetBuffering(true);
  }

  @Override
  public Allocator getAllocator() {
    return allocator;
  }

  /**
   * Sums getDefaultBufferSize's size for each renderer with a selected track. Multiplying on an audio renderer scales
   * the running total, so sizes of renderers before it are multiplied too.
   */
  @Override
  public void onTracksSelected(Renderer[] renderers, TrackGroupArray trackGroups, ExoTrackSelection[] trackSelections) {
    targetBufferSize = 0;
    for (int i = 0; i < renderers.length; i++) {
      if (trackSelections[i] != null) {
        targetBufferSize += getDefaultBufferSize(renderers[i].getTrackType());
        if(renderers[i].getTrackType()==C.TRACK_TYPE_AUDIO){
          targetBufferSize*=AUDIO_BUFFER_MULTIPLIER;
        }
      }
    }
    allocator.setTargetBufferSize(targetBufferSize);
  }

  @Override
  public boolean shouldContinueLoading(long playbackPositionUs, long bufferedDurationUs, float playbackSpeed) {
    // Below the minimum, loading always continues. Between minimum and maximum it continues until
    // the allocator holds targetBufferSize, and above the maximum it stops.
    int bufferTimeState = bufferTimeStateFor(bufferedDurationUs);
    boolean targetBufferReached = allocator.getTotalBytesAllocated() >= targetBufferSize;
    boolean wasBuffering = isBuffering;
    // 2: below the minimum, 1: between minimum and maximum
    isBuffering =
        (bufferTimeState == 2)
            || (bufferTimeState == 1
                && !targetBufferReached);
    if (priorityTaskManager != null && isBuffering != wasBuffering) {
      if (isBuffering) {
        priorityTaskManager.add(C.PRIORITY_PLAYBACK);
      } else {
        priorityTaskManager.remove(C.PRIORITY_PLAYBACK);
      }
    }
    if(listener!=null && handler!=null) {
      handler.post(new Runnable() {
        @Override
        public void run() {
          listener.onBufferedDurationUpdate(bufferedDurationUs);
        }
      });
    }
    Log.e("DLC", "current buff Dur: "+bufferedDurationUs+",max buff:"+maxBufferUs+ " shouldContinueLoading: "+isBuffering);
    return isBuffering;
  }

  @Override
  public boolean retainBackBufferFromKeyframe() {
    return false;
  }

  /**
   * Rebuffering waits for 5 s by default, otherwise 2.5 s. A threshold of zero or less lets
   * playback start at once.
   */
  @Override
  public boolean shouldStartPlayback(
      long bufferedDurationUs, float playbackSpeed, boolean rebuffering, long targetLiveOffsetUs) {
    long minBufferDurationUs = rebuffering ? rebufferBufferUs : playbackBufferUs;
    return minBufferDurationUs <= 0
        || bufferedDurationUs >= minBufferDurationUs;
  }

  @Override
  public long getBackBufferDurationUs() {
    return 0;
  }

  // 0: above the maximum, 2: below the minimum, 1: in between
  private int bufferTimeStateFor(long bufferedDurationUs) {
    return bufferedDurationUs > maxBufferUs
        ? 0
        : (bufferedDurationUs < minBufferUs
            ? 2
            : 1);
  }

  /**
   * resetAllocator is true for onStopped and onReleased, and false for onPrepared.
   */
  private void resetBuffering(boolean resetAllocator) {
    targetBufferSize = 0;
    if (priorityTaskManager != null && isBuffering) {
      priorityTaskManager.remove(C.PRIORITY_PLAYBACK);
    }
    isBuffering = false;
    if (resetAllocator) {
      allocator.reset();
    }
  }

  // Util.getDefaultBufferSize is gone from ExoPlayer 2.14; the same lookup over the track type.
  private static int getDefaultBufferSize(int trackType) {
    switch (trackType) {
      case C.TRACK_TYPE_DEFAULT:
        return DefaultLoadControl.DEFAULT_MUXED_BUFFER_SIZE;
      case C.TRACK_TYPE_AUDIO:
        return DefaultLoadControl.DEFAULT_AUDIO_BUFFER_SIZE;
      case C.TRACK_TYPE_VIDEO:
        return DefaultLoadControl.DEFAULT_VIDEO_BUFFER_SIZE;
      case C.TRACK_TYPE_TEXT:
        return DefaultLoadControl.DEFAULT_TEXT_BUFFER_SIZE;
      case C.TRACK_TYPE_METADATA:
        return DefaultLoadControl.DEFAULT_METADATA_BUFFER_SIZE;
      case C.TRACK_TYPE_CAMERA_MOTION:
        return DefaultLoadControl.DEFAULT_CAMERA_MOTION_BUFFER_SIZE;
      case C.TRACK_TYPE_NONE:
        return 0;
      default:
        throw new IllegalArgumentException();
    }
  }

  public interface BufferListener{
    void onBufferedDurationUpdate(long bufferedDuration);
  }
}
