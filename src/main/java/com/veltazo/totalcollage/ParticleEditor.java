/*
 * Paints spray-brush particles onto an offscreen bitmap and keeps them as an undoable history of
 * strokes. attach must run first to set the context and create the canvas and paints. activate
 * then loads particle sets and colors from particles.xml, resets set 0's settings and fires the
 * done listener. While a touch is held, a handler loop emits one particle at the touch point per
 * set interval into the current batch, and endTouch moves that batch into history. Undo and
 * requestBitmap rebuild the bitmap from history on a background thread and report back on the UI
 * thread.
 */
package com.veltazo.totalcollage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Handler;

import com.flurry.android.FlurryAgent;
import com.veltazo.totalcollage.file.FileHelper;
import com.veltazo.totalcollage.geom.path.Spline;
import com.veltazo.totalcollage.spraybrush.BrushSettings;
import com.veltazo.totalcollage.spraybrush.Particle;
import com.veltazo.totalcollage.spraybrush.ParticleSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ParticleEditor {

  private FileHelper xmlParser;
  private String xmlContent;

  public Context getOwner() {
    return context;
  }

  /**
   * Must run before activate and before any drawing: it stores the context used for resources and
   * sizes the canvas to LayoutState.workWidth by workHeight.
   */
  public void attach(Context context) {
    this.context = context;

    canvasBitmap = Bitmap.createBitmap(LayoutState.workWidth, LayoutState.workHeight,
        Bitmap.Config.ARGB_8888);
    canvas = new Canvas(canvasBitmap);

    bitmapPaint = new Paint();
    bitmapPaint.setAntiAlias(true);
    bitmapPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
    bitmapPaint.setDither(true);
    bitmapPaint.setFilterBitmap(true);
    // ADD blending sums each particle into what is already painted, so overlapping particles
    // brighten.
    bitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));

    strokePaint = new Paint();
    strokePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
    strokePaint.setColor(0x05880808);

    strokePaint.setDither(true);
    strokePaint.setFilterBitmap(true);
    strokePaint.setStrokeWidth(10);
    strokePaint.setStyle(Paint.Style.STROKE);
    strokePaint.setStrokeJoin(Paint.Join.MITER);
    strokePaint.setStrokeCap(Paint.Cap.ROUND);
    strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));

    path = new Path();

    pending = new ArrayList<Particle>();
    geometry = new Spline();
  }

  /**
   * The Handler binds to the calling thread's looper, so call this on a thread that has one, such
   * as the UI thread.
   */
  public void activate() {
    history = new ArrayList<List>();
    currentBatch = new ArrayList<Particle>();

    colorLists = new ArrayList<List<Integer>>();
    handler = new Handler();

    xmlParser = new FileHelper();

    // Get the xml document loaded as a string
    xmlContent = xmlParser.readFile(context, "particles.xml", true);

    // Parse the xml document
    Document doc = xmlParser.parseXml(xmlContent);

    // Each set element becomes one ParticleSet plus an entry at the same index in colorLists,
    // which is how currentSet addresses both.
    NodeList setsList = doc.getElementsByTagName("set");
    particleSets = new ArrayList<ParticleSet>();

    for (int i = 0; i < setsList.getLength(); i++) {

      Element setNode = (Element) setsList.item(i);

      ParticleSet particleSet = new ParticleSet();

      particleSet.name = setNode.getAttribute("name");
      particleSet.alphaMode = setNode.getAttribute("alpha");
      particleSet.interval = Integer.parseInt(setNode.getAttribute("interval"));
      // getIdentifier yields 0 when no drawable has that name.
      particleSet.iconId = context.getResources().getIdentifier(setNode.getAttribute("icon"), "drawable",
          context.getPackageName());
      // The same values fill baseSettings and settings, so resetCurrentSettings can later restore
      // edits from baseSettings.
      particleSet.baseSettings = new BrushSettings();
      particleSet.baseSettings.size = Float.parseFloat(xmlParser.getElementText(setNode, "size"));
      particleSet.baseSettings.sizeVariation = Float.parseFloat(xmlParser.getElementText(setNode, "sizeVariation"));
      particleSet.baseSettings.rotationVariation = Float.parseFloat(xmlParser.getElementText(setNode, "rotationVariation"));
      particleSet.baseSettings.spread = Float.parseFloat(xmlParser.getElementText(setNode, "spread"));

      particleSet.settings = new BrushSettings();
      particleSet.settings.size = Float.parseFloat(xmlParser.getElementText(setNode, "size"));
      particleSet.settings.sizeVariation = Float.parseFloat(xmlParser.getElementText(setNode, "sizeVariation"));
      particleSet.settings.rotationVariation = Float.parseFloat(xmlParser.getElementText(setNode, "rotationVariation"));
      particleSet.settings.spread = Float.parseFloat(xmlParser.getElementText(setNode, "spread"));

      String filesText = xmlParser.getElementText(setNode, "files");
      StringTokenizer fileTokens = new StringTokenizer(filesText, ",");
      while (fileTokens.hasMoreTokens()) {
        String file = fileTokens.nextToken();
        particleSet.files.add(file);
      }

      // Colors go both into the editable colorLists entry and into colorChoices, which
      // setCurrentColors leaves as loaded.
      String colorsText = xmlParser.getElementText(setNode, "colors");
      StringTokenizer colorTokens = new StringTokenizer(colorsText, ",");
      List<Integer> colorList = new ArrayList<Integer>();
      particleSet.colorChoices = new ArrayList();
      while (colorTokens.hasMoreTokens()) {
        String col = colorTokens.nextToken();
        colorList.add(Color.parseColor(col));
        particleSet.colorChoices.add(Color.parseColor(col));
      }

      colorLists.add(colorList);

      particleSets.add(particleSet);
    }

    // Throws if the file has no set elements, since set 0 must exist.
    resetCurrentSettings();

    setRunning(true);

    // The done listener must be registered before activate, or this call finds none.
    notifyFinished();
  }

  public boolean isActive() {
    return isRunning;
  }

  public void setRunning(boolean running) {
    isRunning = running;
  }

  // states
  int mode = 1;

  private boolean isRunning;

  // particle management
  private ArrayList history;

  /**
   * Particles emitted since the last commitBatch; they are already painted but enter history only
   * on commit.
   */
  private List currentBatch;

  private List pending;

  // labels for the particle count buckets
  private final String countLabels[] = {"0", "1-50", "50-100", "100-200", "200+"};

  // particle sets loaded from xml
  List<ParticleSet> particleSets = null;

  // index of the selected particle set
  private int currentSet = 0;

  // drawing
  private Bitmap canvasBitmap;

  private Canvas canvas;

  private Paint bitmapPaint;

  private Path path;

  private Paint strokePaint;

  /**
   * Static, so all editors share it and each activate replaces it.
   */
  private static List<List<Integer>> colorLists;

  /**
   * Used as a fraction of the work area, since drawParticle multiplies it by the work width and
   * height.
   */
  float touchX;

  float touchY;

  // particle updater
  Handler handler;

  // hosting activity
  Context context;

  public ParticleEditor() {
    listenerHub = new ListenerHub(this);
  }

  public ListenerHub listenerHub = null;

  // events

  OnDoneListener doneListener;

  OnIdleListener idleListener;

  BitmapListener bitmapListener;

  private ParticleObserver observer = null;

  public void noop() {
  }

  public int getSetCount() {
    return (particleSets != null) ? particleSets.size() : 0;
  }

  public void emitAt(float x, float y) {
    emitParticle(x, y, true);
  }

  public void emitParticle(float x, float y, boolean async) {

    try {

      // Truncating gives an index from 0 to size-1. An empty color list makes the later get throw,
      // which the catch turns into a logged event.
      int colorIndex = (int) (colorLists.get(currentSet).size() * Math.random());

      ParticleSet set = particleSets.get(currentSet);
      Particle particle = new Particle();

      double angle = Math.random() * 360;
      // Random offset of up to spread*0.1 in the same fractional units; for example, spread 0.5
      // keeps particles within 0.05 of the touch point.
      double r = Math.random() * set.settings.spread * 0.1f;
      particle.x = (float) (x + r * Math.cos(angle));
      particle.y = (float) (y + r * Math.sin(angle));
      // Scale runs from size*(1-0.8*sizeVariation) up to size; for example, size 1 with
      // sizeVariation 0.5 gives 0.6 to 1.0.
      particle.scale =
          set.settings.size
              * (float) (Math.random() * 0.8f * set.settings.sizeVariation
                  + (1.0f - 0.8f * set.settings.sizeVariation));
      // Uniform within ±180*rotationVariation degrees, so 0 turns rotation off.
      particle.rotation = (int) ((Math.random() * 360 - 180) * set.settings.rotationVariation);

      // Alpha mode "random" picks 128 to 255; any other mode draws opaque.
      if (particleSets.get(getCurrentSetIndex()).alphaMode.equals("random")) {
        particle.alpha = (int) (Math.random() * 128 + 128);
      }
      else {
        particle.alpha = 255;
      }

      particle.drawableName =
          particleSets.get(getCurrentSetIndex()).files.get((int) (Math.random() * particleSets
              .get(getCurrentSetIndex()).files.size()));

      particle.color = colorLists.get(currentSet).get(colorIndex);

      // Added before drawing, so a particle whose drawing throws still stays in the batch.
      currentBatch.add(particle);

      drawParticle(particle, async);
    }
    catch (Exception e) {
      // Any failure skips just this particle, so the touch loop keeps emitting.
      FlurryAgent.logEvent("Add_particle_error", new HashMap(), true);
    }
  }

  /**
   * Buckets the committed total for analytics. For example, 75 gives "50-100", exactly 50 gives
   * "1-50" and exactly 100 gives "50-100"; uncommitted particles don't count.
   */
  public void putParticleInfo(Map params) {

    int bucket = 0;
    int size = 0;

    for (int i = 0; i < history.size(); i++) {
      size += ((List) history.get(i)).size();
    }

    if (size > 200) {
      bucket = 4;
    }
    else if (size > 100) {
      bucket = 3;
    }
    else if (size > 50) {
      bucket = 2;
    }
    else if (size > 0) {
      bucket = 1;
    }

    params.put("Particles_Count", countLabels[bucket]);
  }

  // id of the latest redraw thread; older threads stop drawing and call back nothing
  volatile long threadId;

  // the editor's lock keeps the canvas, its paint and the history to one thread at a time
  private synchronized void redrawAll(long id) {
    // A fresh bitmap each time, so getBitmap returns a new object after every redraw.
    canvasBitmap = Bitmap.createBitmap(LayoutState.workWidth, LayoutState.workHeight,
        Bitmap.Config.ARGB_8888);
    canvas = new Canvas(canvasBitmap);

    for (int i = 0; i < history.size(); i++) {
      List batch = ((List) history.get(i));
      for (int p = 0; p < batch.size(); p++) {
        // Checked per particle, so a redraw overtaken by a newer one stops promptly.
        if (id != threadId) {
          return;
        }
        Particle particle = (Particle) batch.get(p);
        drawParticle(particle, false);
      }
    }
  }

  public void requestBitmap() {
    // Mode 2 makes the next finished redraw deliver the bitmap instead of signalling idle, after
    // which it reverts to 1.
    mode = 2;
    runAsyncRedraw();
  }

  // async restore from history
  public void runAsyncRedraw() {
    // Does nothing before attach. The context must be an ActivityEditCollage, because results are
    // posted through it to the UI thread.
    if (context != null) {
      Thread thread = new Thread() {
        public void run() {
          final long id = getId();
          redrawAll(id);
          ((ActivityEditCollage) context).runOnUiThread(new Runnable() {
            public void run() {
              if (id != threadId) {
                return;
              }
              if (mode == 1) {
                if (idleListener != null) {
                  idleListener.onIdle();
                }
              }
              else {
                if (bitmapListener != null) {
                  bitmapListener.onBitmap(getBitmap());
                }
              }
              mode = 1;
            }
          });
        }
      };
      thread.setDaemon(true);
      // threadId is set before start, so any running older redraw stops at its next particle and
      // its callback stays silent.
      threadId = thread.getId();
      thread.start();
    }
  }

  /**
   * Synchronized with redrawAll, so emitting on the UI thread waits while a background redraw
   * holds the lock.
   */
  private synchronized void drawParticle(Particle particle, boolean notify) {
    Bitmap particleBitmap =
        BitmapFactory
            .decodeResource(context.getResources(), context.getResources().getIdentifier(
                particle.drawableName, "drawable", context.getPackageName()));

    float scale = LayoutState.getWorkScale();

    float w = particleBitmap.getWidth() * particle.scale;
    float h = particleBitmap.getHeight() * particle.scale;

    Matrix matrix = new Matrix();
    matrix.setScale(particle.scale * scale, particle.scale * scale);
    matrix.postRotate(particle.rotation, scale * (w / 2), scale * (h / 2));
    // Centers the drawing on the particle point: a 64 px drawable at particle scale 0.5 and work
    // scale 2 has w 32 and is drawn 64 px wide, so with x 0.5 on a 1000 px width it spans 468 to
    // 532.
    matrix
        .postTranslate(particle.x * LayoutState.workWidth - scale * (w / 2), particle.y
            * LayoutState.workHeight - scale * (h / 2));

    // Tints by multiplying each RGB channel by the particle color, adding 1 to blue.
    LightingColorFilter colorFilter = new LightingColorFilter(particle.color, 1);

    bitmapPaint.setColorFilter(colorFilter);
    bitmapPaint.setAlpha(particle.alpha);

    canvas.drawBitmap(particleBitmap, matrix, bitmapPaint);

    particleBitmap.recycle();

    if (notify) {
      // The rectangle has the drawn size and is shifted by LayoutState.offsetX and offsetY before
      // it reaches the listeners.
      RectF rect = new RectF(-(w * scale) / 2, -(h * scale) / 2, (w * scale) / 2, (h * scale) / 2);
      rect.offset(particle.x * LayoutState.workWidth - scale * (w / 2) + LayoutState.offsetX,
          particle.y * LayoutState.workHeight - scale * (h / 2) + LayoutState.offsetY);

      listenerHub.onRect(rect);
    }
  }

  /**
   * An empty batch is stored too, so undoing a touch that emitted nothing changes nothing visible.
   */
  public synchronized void commitBatch() {
    history.add(currentBatch);
    currentBatch = new ArrayList<Particle>();
  }

  /**
   * Emits once, then reposts itself after the current set's interval in milliseconds until
   * endTouch removes it.
   */
  Runnable particleTicker = new Runnable() {
    public void run() {
      emitAt(touchX, touchY);
      handler.postDelayed(particleTicker,
          particleSets.get(getCurrentSetIndex()).interval);
    }
  };

  /**
   * Emits the first particle immediately rather than after one interval.
   */
  public void beginTouch() {
    particleTicker.run();
  }

  /**
   * Commits before stopping, so one touch becomes one undo step.
   */
  public void endTouch() {
    commitBatch();
    handler.removeCallbacks(particleTicker);
  }

  public Bitmap getBitmap() {
    return canvasBitmap;
  }

  public void showBrushEditDialog() {
    if (context != null) {
      ((ActivityEditCollage) context).showSprayEditDialog();
    }
  }

  public void showBrushDialog() {
    if (context != null) {
      ((ActivityEditCollage) context).showSprayBrushDialog();
    }
  }

  /**
   * Passes baseSettings to the current settings object's set method and returns that same object.
   */
  public BrushSettings resetCurrentSettings() {
    // update current settings

    particleSets.get(currentSet).settings.set(particleSets.get(currentSet).baseSettings);

    return particleSets.get(currentSet).settings;
  }

  public List getCurrentColors() {
    return colorLists.get(currentSet);
  }

  /**
   * Copies values into the existing list, so passing the list from getCurrentColors clears it
   * first. An empty result falls back to white, so emitParticle has a color to pick.
   */
  public void setCurrentColors(List colorList) {
    colorLists.get(currentSet).clear();
    for (int i = 0; i < colorList.size(); i++) {
      colorLists.get(currentSet).add((Integer) colorList.get(i));
    }

    if (colorLists.get(currentSet).size() == 0) {
      colorLists.get(currentSet).add(Color.WHITE);
    }
  }

  public List getColorChoices() {
    return particleSets.get(currentSet).colorChoices;
  }

  // event methods

  private void notifyFinished() {
    if (doneListener != null) {
      doneListener.onDone();
    }
  }

  public void setOnDoneListener(OnDoneListener doneListener) {
    this.doneListener = doneListener;
  }

  public void setOnIdleListener(OnIdleListener idleListener) {
    this.idleListener = idleListener;
  }

  public void setBitmapListener(BitmapListener bitmapListener) {
    this.bitmapListener = bitmapListener;
  }

  public void addRectListener(RectFListener listener) {
    listenerHub.addListener(listener);
  }

  // accessor methods

  public BrushSettings getCurrentSettings() {
    return particleSets.get(currentSet).settings;
  }

  public void setSettings(BrushSettings brushSettings) {

    // Replaces the object, so a later reset restores into this new one.
    particleSets.get(currentSet).settings = brushSettings;
  }

  public int getCurrentSetIndex() {
    return currentSet;
  }

  /**
   * Not range-checked; an index past the loaded sets makes later lookups throw.
   */
  public void setCurrentSetIndex(int setIndex) {
    this.currentSet = setIndex;
  }

  public int getSetIcon(int setIndex) {
    return particleSets.get(setIndex).iconId;
  }

  public ArrayList getHistory() {
    return history;
  }

  public void setHistory(ArrayList history) {
    this.history = history;
  }

  // undo a mark
  public synchronized void undo() {
    // Drops the newest committed stroke and rebuilds the bitmap from what remains.
    if (history.size() > 0) {
      history.remove(history.size() - 1);
      runAsyncRedraw();
    }
  }

  private Spline geometry;

  public void setTouchPoint(float x, float y) {
    touchX = x;
    touchY = y;
  }
}
