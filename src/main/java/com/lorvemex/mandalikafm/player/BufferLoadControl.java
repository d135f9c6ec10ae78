package com.lorvemex.mandalikafm.player;

import android.os.Handler;
import android.util.Log;

import c.a.a.a.n0.g;
import c.a.a.a.o;
import c.a.a.a.o0.j;
import c.a.a.a.p0.q;
import c.a.a.a.x;

/**
 * {@link o} implementation whose buffer durations are scaled by {@link #AUDIO_BUFFER_MULTIPLIER}.
 */
public final class BufferLoadControl implements o {

  /**
   * Public and mutable. Constructors read it once, but f reads it on every call, so a change
   * affects the targets of existing instances too.
   */
  public static int AUDIO_BUFFER_MULTIPLIER = 4;
  private final j allocator;
  private final long minBufferUs;
  private final long maxBufferUs;
  private final long playbackBufferUs;
  private final long rebufferBufferUs;
  private final q eventListener;

  private int targetBufferSize;
  private boolean isBuffering;
  private BufferListener listener;
  private android.os.Handler handler;

  /**
   * Constructs a new instance.
   */
  public BufferLoadControl() {
    this(new j(true, 65536));
  }

  /**
   * Constructs a new instance, using default buffer durations.
   *
   * @param allocator The {@link j} that will be used by the instance.
   */
  public BufferLoadControl(j allocator) {
    this(
        allocator,
        15000,
        30000,
        2500L,
        5000L);
  }

  /**
   * Constructs a new instance.
   *
   * @param allocator The {@link j} that will be used by the instance.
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
      j allocator,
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
   * @param allocator The {@link j} that will be used by the instance.
   * @param minBufferMs The minimum buffer duration in milliseconds, before scaling by
   *     {@link #AUDIO_BUFFER_MULTIPLIER}.
   * @param maxBufferMs The maximum buffer duration in milliseconds, before scaling by
   *     {@link #AUDIO_BUFFER_MULTIPLIER}.
   * @param bufferForPlaybackMs The duration of media that must be buffered for playback to start or
   *     resume following a user action such as a seek, in milliseconds.
   * @param bufferForPlaybackAfterRebufferMs The default duration of media that must be buffered for
   *     playback to resume after a rebuffer, in milliseconds.
   * @param eventListener The {@link q} to receive events.
   */
  public BufferLoadControl(
      j allocator,
      int minBufferMs,
      int maxBufferMs,
      long bufferForPlaybackMs,
      long bufferForPlaybackAfterRebufferMs,
      q eventListener) {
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
    this.eventListener = eventListener;
  }

  @Override
  public void h() {
    resetBuffering(true);
  }

  @Override
  public void i() {
    resetBuffering(false);
  }

  @Override
  public void e() {
    resetBuffering(true);
  }

  @Override
  public c.a.a.a.o0.b_2 d() {
    return allocator;
  }

  /**
   * Sums q's size for each renderer with a selected track. Multiplying on an audio renderer scales
   * the running total, so sizes of renderers before it are multiplied too.
   */
  @Override
  public void f(x[] renderers, c.a.a.a.l0.o trackGroups, g trackSelections) {
    targetBufferSize = 0;
    for (int i = 0; i < renderers.length; i++) {
      if (trackSelections.a(i) != null) {
        targetBufferSize += c.a.a.a.p0.x.q(renderers[i].g());
        // track type 2 is audio
        if(renderers[i].g()==2){
          targetBufferSize*=AUDIO_BUFFER_MULTIPLIER;
        }
      }
    }
    allocator.h(targetBufferSize);
  }

  @Override
  public boolean c(long bufferedDurationUs, float playbackSpeed) {
    // Below the minimum, loading always continues. Between minimum and maximum it continues until
    // the allocator holds targetBufferSize, and above the maximum it stops.
    int bufferTimeState = bufferTimeStateFor(bufferedDurationUs);
    boolean targetBufferReached = allocator.f() >= targetBufferSize;
    boolean wasBuffering = isBuffering;
    // 2: below the minimum, 1: between minimum and maximum
    isBuffering =
        (bufferTimeState == 2)
            || (bufferTimeState == 1
                && !targetBufferReached);
    if (eventListener != null && isBuffering != wasBuffering) {
      if (isBuffering) {
        eventListener.a(0);
        throw null;
      }
      eventListener.b(0);
      throw null;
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
  public boolean b() {
    return false;
  }

  /**
   * Rebuffering waits for 5 s by default, otherwise 2.5 s. A threshold of zero or less lets
   * playback start at once.
   */
  @Override
  public boolean a(
      long bufferedDurationUs, float playbackSpeed, boolean rebuffering) {
    long minBufferDurationUs = rebuffering ? rebufferBufferUs : playbackBufferUs;
    return minBufferDurationUs <= 0
        || bufferedDurationUs >= minBufferDurationUs;
  }

  @Override
  public long g() {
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
   * resetAllocator is true for h and e, and false for i.
   */
  private void resetBuffering(boolean resetAllocator) {
    targetBufferSize = 0;
    if (eventListener != null && isBuffering) {
      eventListener.b(0);
      throw null;
    }
    isBuffering = false;
    if (resetAllocator) {
      allocator.g();
    }
  }

  public interface BufferListener{
    void onBufferedDurationUpdate(long bufferedDuration);
  }
}
