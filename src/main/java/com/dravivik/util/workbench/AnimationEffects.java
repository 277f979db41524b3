/*
 * Animates Swing components by painting a snapshot image on the window's layered pane and moving
 * or resizing it from a source rectangle to a target rectangle while a Swing Timer ticks. Each
 * effect's animate method first removes the component from its parent and finds the enclosing
 * window's JLayeredPane. It converts the component's position into layered-pane coordinates and
 * takes an image from createImageOfComponent. It then hands both rectangles to a ZoomAnimation.
 * That animation shows an AnimationComponent on the popup layer, interpolates its bounds on each
 * tick, removes it at the end and then calls finish(), a hook the deiconify effect overrides to
 * put the frame back.
 */
package com.dravivik.util.workbench;

import java.awt.Container;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JLayeredPane;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

public class AnimationEffects {
	
	/**
	 * Only nested classes are used, so the holder class cannot be instantiated.
	 */
	private AnimationEffects(){
	}
	
	/**
	 * Drives one run of the zoom: start() shows the image at the source bounds, and each timer
	 * tick moves it toward the destination bounds in proportion to elapsed time.
	 */
	protected static class ZoomAnimation implements ActionListener {
		
		private JLayeredPane layeredPane;
		private long startMillis;
		private long totalMillis;
		private Rectangle startBounds;
		private Rectangle endBounds;
		
		private Image image;
		private AnimationComponent animationComponent;
		private Timer timer;
		/**
		 * Progress factor applied on the previous tick; the animation ends only on the tick after
		 * one that already reached 1.0, so the exact destination bounds are shown at least once.
		 */
		private double prevFactor;
		
		public ZoomAnimation(
				JLayeredPane layeredPane, 
				Rectangle srcBounds,
				Rectangle dstBounds,
				Image image,
				int millis,
				int delay
				){
			this.layeredPane = layeredPane;
			this.image = image;
			this.startBounds = srcBounds;
			this.endBounds = dstBounds;
			this.totalMillis = millis;
			// The timer fires every delay milliseconds with this object as its listener; it does
			// not run until start() is called.
			this.timer = new Timer(delay,this);
		}
		
		/**
		 * Should be called once per instance, because each call adds a new AnimationComponent to
		 * the layered pane.
		 */
		public void start(){
			animationComponent = new AnimationComponent();
			animationComponent.setBounds(startBounds);
			animationComponent.setImage(image);
			layeredPane.add(animationComponent);
			// The popup layer paints above ordinary frames and desktop content, so the snapshot
			// stays visible while it moves.
			layeredPane.setLayer(animationComponent,JLayeredPane.POPUP_LAYER.intValue());
			layeredPane.validate();
			layeredPane.repaint(startBounds);
			// Zero marks that the clock has not been read yet; the first tick records the real
			// start time, so any wait before the timer first fires is not counted.
			startMillis = 0;
			timer.start();
		}

		public void actionPerformed(ActionEvent e) {
			long ms;
			if (startMillis == 0){
				startMillis = System.currentTimeMillis();
				ms = 0;
			}else{
				ms =  System.currentTimeMillis() - startMillis;
				// A clock that moved backwards is clamped so that progress never goes negative.
				if (ms < 0)
					ms = 0;
			}
			// Elapsed time as a share of the duration, for example 250 ms of 500 gives 0.5; values
			// past the end are capped at 1.0 below.
			double msFactor = (double)(ms)/totalMillis;
			if (msFactor >= 1.0){
				msFactor = 1.0;
				// The first tick at 1.0 sets the final bounds, and the next one removes the
				// component, repaints the area it covered and calls finish().
				if (prevFactor >= 1.0){
					timer.stop();
					layeredPane.remove(animationComponent);
					layeredPane.repaint(animationComponent.getBounds());
					// Releases the snapshot so that the removed component no longer holds the
					// image.
					animationComponent.setImage(null);
					finish();
					return;
				}
			}
			prevFactor = msFactor;
			double endFactor = msFactor;
			// Linear interpolation: with factor 0.5, a start x of 100 and an end x of 300 give x =
			// 100*0.5 + 300*0.5 = 200; width and height shrink or grow the same way.
			double startFactor = 1.0 - endFactor;
			
			
			int newX = (int)Math.round(startBounds.x * startFactor + endBounds.x * endFactor);
			int newY = (int)Math.round(startBounds.y * startFactor + endBounds.y * endFactor);
			int newW = (int)Math.round(startBounds.width * startFactor + endBounds.width * endFactor);
			int newH = (int)Math.round(startBounds.height * startFactor + endBounds.height * endFactor);
			
			animationComponent.setBounds(newX,newY,newW,newH);
		}
		
		/**
		 * Hook that runs after the snapshot has been removed, on the timer's thread, which for a
		 * Swing Timer is the event dispatch thread.
		 */
		protected void finish(){
		}
	}
	
	/**
	 * Lightweight component that paints its image stretched to its own current size, so changing
	 * its bounds scales the picture.
	 */
	protected static class AnimationComponent extends JComponent{
		
		private static final long serialVersionUID = -5522381397296826887L;
		
		private Image image;
		public AnimationComponent(){
		}
		
		protected void paintComponent(Graphics g) {
			super.paintComponent(g);
			
			int width = getWidth();
			int height = getHeight();
			if (this.image != null){
				int imageWidth = this.image.getWidth(null);
				int imageHeight = this.image.getHeight(null);
				
				int sx1 = 0; int sy1 = 0; 
				int sx2 = imageWidth; int sy2 = imageHeight;
				int dx1 = 0; int dy1 = 0; 
				int dx2 = width; int dy2 = height;
				// The whole image as source, drawn into the full component area, so a zero-sized
				// component draws nothing.
				g.drawImage(this.image,dx1,dy1,dx2,dy2,sx1,sy1,sx2,sy2,null);
			}
		}

		public Image getImage() {
			return image;
		}

		public void setImage(Image image) {
			this.image = image;
		}
	}
	
	/**
	 * Shrinks a snapshot of the component from its own bounds to the centre of its desktop icon,
	 * or to its own centre when it is not an internal frame.
	 */
	public static class IconifyFrameAnimationEffect extends AbstractAnimationEffect {
		
		/**
		 * Defaults that the only constructor always overwrites.
		 */
		private int millis = 500;
		private int delay = 1;
		
		public IconifyFrameAnimationEffect(int millis,int delay){
			this.millis = millis;
			this.delay = delay;
		}
		
		public void animate(JComponent component) {
			Container parent = component.getParent();
			if (parent == null)
				return;
			Rectangle bounds = component.getBounds();
			JInternalFrame.JDesktopIcon desktopIcon = null;
			if (component instanceof JInternalFrame){
				JInternalFrame internalFrame = (JInternalFrame)component;
				desktopIcon = internalFrame.getDesktopIcon();
			}
			// Removed before the snapshot is made, so only the moving image is seen during the
			// animation; if no root-pane window is found below, the method returns with the
			// component already removed.
			parent.remove(component);
			
			Window window = SwingUtilities.getWindowAncestor(parent);
			if (window == null)
				return;
			RootPaneContainer rootPane = null;
			if (window instanceof RootPaneContainer){
				rootPane = (RootPaneContainer)window;
			}
			if (rootPane == null)
				return;
			JLayeredPane layeredPane = rootPane.getLayeredPane();
			if (layeredPane == null)
				return;
	
			// Converts the component's origin from parent coordinates to layered-pane coordinates
			// so the snapshot starts exactly over where the component was.
			Point p = SwingUtilities.convertPoint(parent, bounds.x, bounds.y, layeredPane);
			
			BufferedImage image = createImageOfComponent(component);
			component.setBounds(bounds); // restore old bounds
			
			Rectangle srcBounds = new Rectangle(p.x,p.y,bounds.width,bounds.height); 
			Rectangle dstBounds = null;
			
			if (desktopIcon != null){
				Rectangle r = desktopIcon.getBounds();
				// p minus bounds is the parent's origin in layered-pane coordinates, and the icon
				// bounds are added to it; for example p.x 70, bounds.x 50 and an icon at x 0 with
				// width 160 give a target x of 20 + 0 + 80 = 100, with zero size.
				dstBounds = new Rectangle(p.x - bounds.x + r.x + r.width/2, p.y - bounds.y + r.y + r.height/2, 0, 0);
			}
			// Fallback target: a zero-sized point at the centre of the component's own area.
			if (dstBounds == null)
				dstBounds = new Rectangle(p.x + bounds.width / 2, p.y + bounds.height / 2, 0, 0);
			
			ZoomAnimation zoom = new ZoomAnimation(layeredPane,srcBounds,dstBounds,image,millis,delay);
			zoom.start();
		}
	}
	
	/**
	 * Grows a snapshot of an internal frame from the centre of its desktop icon to the frame's
	 * bounds, then adds the frame back to its desktop pane and selects it.
	 */
	public static class DeiconifyFrameAnimationEffect extends AbstractAnimationEffect {
		
		private int millis = 500;
		private int delay = 1;
		
		public DeiconifyFrameAnimationEffect(int millis,int delay){
			this.millis = millis;
			this.delay = delay;
		}
		
		public void animate(JComponent component) {
			System.out.println("" + this + ".animate: " + component);
		
			JDesktopPane parent = null;
			JInternalFrame internalFrame = null;
			
			// Only internal frames are handled, because the frame's desktop pane and desktop icon
			// are needed.
			if (!(component instanceof JInternalFrame)) return;
			
			internalFrame = (JInternalFrame)component;
			parent = internalFrame.getDesktopPane();
			
			if (parent == null)
				return;
			
			Rectangle bounds = component.getBounds();
			
			JInternalFrame.JDesktopIcon desktopIcon = internalFrame.getDesktopIcon();
			parent.remove(component);
			
			Window window = SwingUtilities.getWindowAncestor(parent);
			if (window == null)
				return;
			RootPaneContainer rootPane = null;
			if (window instanceof RootPaneContainer){
				rootPane = (RootPaneContainer)window;
			}
			if (rootPane == null)
				return;
			JLayeredPane layeredPane = rootPane.getLayeredPane();
			if (layeredPane == null)
				return;

			Point p = SwingUtilities.convertPoint(parent, bounds.x, bounds.y, layeredPane);
			
			BufferedImage image = createImageOfComponent(component);
			component.setBounds(bounds); // restore old bounds
			
			Rectangle dstBounds = new Rectangle(p.x,p.y,bounds.width,bounds.height); 
			Rectangle srcBounds = null;
			
			if (desktopIcon != null){
				Rectangle r = desktopIcon.getBounds();
				// Same offset arithmetic as the iconify effect, used here as the starting point
				// instead of the target.
				srcBounds = new Rectangle(p.x - bounds.x + r.x + r.width/2, p.y - bounds.y + r.y + r.height/2, 0, 0);
			}
			if (srcBounds == null)
				srcBounds = new Rectangle(p.x + bounds.width / 2, p.y + bounds.height / 2, 0, 0);
			
			// The icon is taken off the desktop before the zoom, so it is not shown alongside the
			// growing image.
			if (desktopIcon != null){
				parent.remove(desktopIcon);
				parent.repaint(desktopIcon.getBounds());
			}
			
			// Final copies so the anonymous finish() override can reach the frame and the desktop.
			final JInternalFrame finalFrame = internalFrame;
			final JDesktopPane finalDesktop = parent;
			
			ZoomAnimation zoom = new ZoomAnimation(layeredPane,srcBounds,dstBounds,image,millis,delay){
				// Runs after the snapshot is gone, so the real frame replaces the image in place.
				protected void finish(){
					super.finish();
					finalDesktop.add(finalFrame);
					try{
						finalFrame.setSelected(true);
						finalFrame.toFront();
					} catch(Exception e){}
				}
			};
			zoom.start();
		}
	}
	
	/**
	 * Shrinks a snapshot of the removed component from its bounds to a zero-sized point at its
	 * centre; nothing is re-added afterwards.
	 */
	public static class CloseFrameAnimationEffect extends AbstractAnimationEffect {
		
		private int millis = 500;
		private int delay = 1;
		
		public CloseFrameAnimationEffect(int millis,int delay){
			this.millis = millis;
			this.delay = delay;
		}
		
		public void animate(JComponent component) {

			Container parent = component.getParent();
			if (parent == null)
				return;
			
			Rectangle bounds = component.getBounds();
			
			parent.remove(component);
			
			Window window = SwingUtilities.getWindowAncestor(parent);
			if (window == null)
				return;
			RootPaneContainer rootPane = null;
			if (window instanceof RootPaneContainer){
				rootPane = (RootPaneContainer)window;
			}
			if (rootPane == null)
				return;
			JLayeredPane layeredPane = rootPane.getLayeredPane();
			if (layeredPane == null)
				return;

			Point p = SwingUtilities.convertPoint(parent, bounds.x, bounds.y, layeredPane);
			
			BufferedImage image = createImageOfComponent(component);
			component.setBounds(bounds); // restore old bounds
			
			Rectangle srcBounds = new Rectangle(p.x,p.y,bounds.width,bounds.height); 
			Rectangle dstBounds = new Rectangle(p.x + bounds.width / 2, p.y + bounds.height / 2, 0, 0);
			
			ZoomAnimation zoom = new ZoomAnimation(layeredPane,srcBounds,dstBounds,image,millis,delay);
			zoom.start();
		}
	}
}
