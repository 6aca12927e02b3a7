/*
 * Runs an animated live wallpaper where circle bitmaps appear at random points and slide down over
 * a background picked in shared preferences. While the wallpaper is visible, a handler loop
 * redraws about every 40 ms, moves each circle down one pixel and adds a new circle every 40
 * frames. A battery broadcast receiver picks the circle image from the charge level and applies it
 * to every existing circle, so the receiver and the frame loop share the circle list and the
 * current image. Preferences and the background are read when the engine is built and again on
 * each visibility change.
 */
package com.myapp.livewallpaperfree;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
public class LiveWallpaper extends WallpaperService {
	@Override
    public Engine onCreateEngine() {
        // Each engine instance registers its own battery receiver and starts its own frame loop.
        return new MyWallpaperEngine();
    }
	
	
	/** Движок **/
	class MyWallpaperEngine extends Engine {
		
		private final Handler handler = new Handler();
		private final Runnable circlesMovement = new Runnable() {
			public void run() {
				update();
			}
		};
		
		/**
		 * Surface size from onSurfaceChanged, used as the range for spawn positions; while it is
		 * still zero, randomX and randomY both come out as 0.
		 */
		private int width, height;
		
		private Bitmap background, circle, circleEnemy;
		private Paint paint = new Paint();
		private List<MyPoint> circles;
		private boolean visible = true;
		/**
		 * Frame counter that grows by 50 per frame; a circle spawns only when it equals exactly
		 * 2000, which works because 50 divides 2000, and it then resets to 0.
		 */
		private int time;
		/**
		 * Cap on circle count; reaching it clears the whole list before the next spawn instead of
		 * dropping only the oldest circle.
		 */
		private int maxNumber;
		private Point displaySize;
		private String backgroundColor;
		private Intent batteryStatus;
		private BroadcastReceiver batteryLevel;
		/**
		 * Last battery level seen; it starts at -1 so the first broadcast with any level from 0 to
		 * 100 counts as a change.
		 */
		private float batteryPct;
		private int[] circleBatteryImgs;
		private SharedPreferences prefs;
		
		public MyWallpaperEngine() {
			
			
			WindowManager wm = (WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			displaySize = new Point();
			
			display.getSize(displaySize);
			
			  IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
			
			  batteryPct = -1;
			
	         // Функция-обработчик
	         batteryLevel = new BroadcastReceiver() {
	            @Override
	            public void onReceive(Context context, Intent intent) {
	                   // Comparing with the last level avoids decoding a bitmap again for battery
	                   // broadcasts whose level is unchanged; 100 is used when the extra is
	                   // absent.
	                   if (batteryPct != intent.getIntExtra("level", 100)) {
	                       Log.i("aaa", "AH!");
	                       // Уровень зарядки аккумулятора
	                       batteryPct = intent.getIntExtra("level", 100);
	                       for(int i = 0; i < circleBatteryImgs.length; i++) {
	                           // Picks the first 9-point band whose upper bound exceeds the level:
	                           // for level 50, i = 5 because 6*9 = 54 > 50 while 5*9 = 45 is not,
	                           // so circle_enemy_5 is chosen; level 0 picks index 0.
	                           if((i + 1) * 9 > batteryPct) {
	                               circleEnemy = BitmapFactory.decodeResource(getResources(), circleBatteryImgs[i]);
	                               // Circles already on screen get the new bitmap too, so all
	                               // circles share one image.
	                               for (int j = 0 ; j < circles.size(); j++) {
	                                   circles.get(j).setImage(circleEnemy);
	                               }
	                        	   break;
	                           }
	                       }  
	                   }
	            }
	         };
			  
	         
	        // ACTION_BATTERY_CHANGED is sticky, so registering returns the current battery intent
	        // and also delivers it to the receiver, which sets the image without waiting for the
	        // level to change.
	        batteryStatus = getApplicationContext().registerReceiver(batteryLevel, ifilter);
	        
	        circleBatteryImgs = new int[]{R.drawable.circle_enemy_10, R.drawable.circle_enemy_9, R.drawable.circle_enemy_8, R.drawable.circle_enemy_7, R.drawable.circle_enemy_6, R.drawable.circle_enemy_5, R.drawable.circle_enemy_4, R.drawable.circle_enemy_3, R.drawable.circle_enemy_2,
	        		R.drawable.circle_enemy_1, R.drawable.circle_enemy_0, R.drawable.circle_enemy_0, R.drawable.circle_enemy_0};
		
			prefs = PreferenceManager.getDefaultSharedPreferences(LiveWallpaper.this);
			
			
			// A stored value that is not a number throws NumberFormatException here, and the
			// engine is not created.
			maxNumber = Integer.valueOf(prefs.getString("numberOfCircles", "20"));
			backgroundColor = prefs.getString("background", "blue");
			
			try {
			    // On OutOfMemoryError the decode is retried with subsampling by 3 and then by 6; a
			    // third failure is not caught.
			    background = BitmapFactory.decodeResource(getResources(), getID(backgroundColor));
			} catch (OutOfMemoryError e) {
			    BitmapFactory.Options opt = new BitmapFactory.Options();
			    opt.inSampleSize = 3;
			    
			    try {
			        background = BitmapFactory.decodeResource(getResources(), getID(backgroundColor), opt);
			    } catch (OutOfMemoryError e1) {
			        opt.inSampleSize = 6;
			        background = BitmapFactory.decodeResource(getResources(), getID(backgroundColor), opt);
			    }
			}
			
			
			circle = BitmapFactory.decodeResource(getResources(), R.drawable.circle);
			// Default circle image, used until a battery broadcast replaces it.
			circleEnemy = BitmapFactory.decodeResource(getResources(), R.drawable.circle_enemy);
					
			circles = new ArrayList<MyPoint>();
					
			paint.setAntiAlias(true);
			paint.setColor(Color.RED);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeJoin(Paint.Join.ROUND);
			paint.setStrokeWidth(10f);
			paint.setFilterBitmap(true);
			paint.setDither(true);
			
			// Starts the frame loop; update keeps rescheduling itself while visible is true.
			handler.post(circlesMovement);
		}
		
		/**
		 * Maps the stored colour key to its drawable; any other key gives 0.
		 */
		private int getID(String backgroundColor) {
		    if (backgroundColor.equals("blue")) return R.drawable.blue;
		    else if (backgroundColor.equals("green")) return R.drawable.green;
		    else if (backgroundColor.equals("yellow")) return R.drawable.yellow;
		    else if (backgroundColor.equals("pink")) return R.drawable.pink;
		    else if (backgroundColor.equals("orange")) return R.drawable.orange;
		    else if (backgroundColor.equals("red")) return R.drawable.red;
		    return 0;
		}
		
		/**
		 * Besides starting or stopping the loop, this reloads background and circle-count
		 * preferences, so settings changes apply the next time visibility changes.
		 */
		public void onVisibilityChanged(boolean visible) {
			this.visible = visible;
			if (visible) {
				handler.post(circlesMovement);
			} else {
				handler.removeCallbacks(circlesMovement);
			}
			
			backgroundColor = prefs.getString("background", "blue");
			
			try {
			    background = BitmapFactory.decodeResource(getResources(), getID(backgroundColor));
			} catch (OutOfMemoryError e) {
			    BitmapFactory.Options opt = new BitmapFactory.Options();
			    opt.inSampleSize = 3;
			    
			    try {
			        background = BitmapFactory.decodeResource(getResources(), getID(backgroundColor), opt);
			    } catch (OutOfMemoryError e1) {
			        opt.inSampleSize = 6;
			        background = BitmapFactory.decodeResource(getResources(), getID(backgroundColor), opt);
			    }
			}
			
			maxNumber = Integer.parseInt(prefs.getString("numberOfCircles", "20"));
			
			
			
			WindowManager wm = (WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			displaySize = new Point();
			
			display.getSize(displaySize);
			
			  IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
			
			// The previous receiver is unregistered before the new one is registered, so only one
			// is active. batteryPct is not reset, so the new receiver changes the image only when
			// the level differs from the last one seen.
			getApplicationContext().unregisterReceiver(batteryLevel);
			// Функция-обработчик
	         batteryLevel = new BroadcastReceiver() {
	            @Override
	            public void onReceive(Context context, Intent intent) {
	                   if (batteryPct != intent.getIntExtra("level", 100)) {
	                       Log.i("aaa", "AH!");
	                       // Уровень зарядки аккумулятора
	                       batteryPct = intent.getIntExtra("level", 100);
	                       for(int i = 0; i < circleBatteryImgs.length; i++) {
	                           if((i + 1) * 9 > batteryPct) {
	                               circleEnemy = BitmapFactory.decodeResource(getResources(), circleBatteryImgs[i]);
	                               for (int j = 0 ; j < circles.size(); j++) {
	                                   circles.get(j).setImage(circleEnemy);
	                               }
	                        	   break;
	                           }
	                       }  
	                   }
	            }
	         };
			batteryStatus = getApplicationContext().registerReceiver(batteryLevel, ifilter);
			
		}
		
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			// Cleared so a frame that is already running does not post another one.
			this.visible = false;
			handler.removeCallbacks(circlesMovement);
		}
		
		@Override
		public void onDestroy() {
			super.onDestroy();
			// Unregisters the receiver that was registered last.
			getApplicationContext().unregisterReceiver(batteryLevel);
		}
		
		
		@Override 
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			// The surface size bounds where new circles spawn, while displaySize bounds
			// their removal.
			this.width = width;
			this.height = height;
			
			
			// The display size is refreshed together with the surface size; update uses its height
			// as the line below which circles are removed.
			WindowManager wm = (WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			displaySize = new Point();
			display.getSize(displaySize);
			super.onSurfaceChanged(holder, format, width, height);
		}
		
		void update() {
			SurfaceHolder holder = getSurfaceHolder();
			Canvas canvas = null;
			try {
				// lockCanvas can return null when the surface is not ready; that frame draws
				// nothing but is still rescheduled.
				canvas = holder.lockCanvas();
				if (canvas != null) {
					try {
						// If background is null, the NullPointerException branch decodes the blue
						// drawable and draws that instead.
						canvas.drawBitmap(background, 0, 0, paint);
					} catch (NullPointerException e) {
						background = BitmapFactory.decodeResource(getResources(), R.drawable.blue);
						canvas.drawBitmap(background, 0, 0, paint);
					}
					
					for(int i = 0; i < circles.size(); i++) {
						// One pixel per frame, about 25 px per second at the 40 ms delay.
						circles.get(i).y = circles.get(i).y + 1;
					}
					
					time += 50;
					
					if(time == 2000) {
						if(circles.size() >= maxNumber) {
							circles.clear();
						}
						
						int randomX = (int)(width * Math.random());
						int randomY = (int)(height * Math.random());
						
						for(int i = 0; i < circles.size(); i++)  {
							// Circles more than 100 px below the bottom of the display are
							// removed; i-- keeps the index on the element that moved into the
							// removed slot.
							if(circles.get(i).y > displaySize.y + 100) {
								circles.remove(i--);
							}
						}
						
						// The name is the list size plus one after removals, so names can repeat.
						circles.add(new MyPoint(String.valueOf(circles.size() + 1), randomX, randomY, circleEnemy));
						time = 0;
					}
					drawCircles(canvas, circles);
					
				}
			} catch (Exception e) {
				// a failed frame is skipped; the next one is still scheduled
			} finally {
				if (canvas != null)
					holder.unlockCanvasAndPost(canvas);
			}
			
			// Removing before posting leaves at most one pending frame, even if
			// onVisibilityChanged has already posted one.
			handler.removeCallbacks(circlesMovement);
			if (this.visible) {
				handler.postDelayed(circlesMovement, 1000/25);
			}
		}
		
		private void drawCircles(Canvas canvas, List<MyPoint> circles) {
			for (MyPoint point : circles) {
				// Each bitmap is drawn with its top-left corner at x,y, in list order, so later
				// circles cover earlier ones.
				canvas.drawBitmap(point.getImage(), point.x, point.y, paint);
			}
		}
		
	}
}
