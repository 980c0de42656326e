import ij.IJ;
import ij.ImagePlus;
import ij.gui.GenericDialog;
import ij.plugin.frame.PlugInFrame;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

/**
 * the callibration image frame calculates the resolution of an image by allowing
 * the user to pick two points in the image, that should have a known real 
 * distance between them. 
 * 
 *
 */
public class CallibrationImageFrame extends PlugInFrame implements MouseListener{
	/**
	 * the parent frame that generated this image frame
	 */
	private CallibrationFrame parent;
	/**
	 * the resulting resolution 
	 */
	private double resolution;
	/**
	 * the x coordinate of the first point selected
	 */
	private int x1;
	/**
	 * the x coordinate of the second point selected
	 */
	private int x2;
	/** 
	 * the y coordinate of the first point selected
	 */
	private int y1;
	/**
	 * the y coordinate of the second point selected
	 */
	private int y2;
	/**
	 * the imp used for callibration
	 */
	private ImagePlus img;
	
	/**
	 * create a new callibration image frame, to calculate the resolution of an
	 * image by allowing the user to pick two points in the image, that should 
	 * have a known real distance between them.
	 * @param parent the parent frame that generated this image frame
	 * @param img the imp used for callibration
	 */
	public CallibrationImageFrame(CallibrationFrame parent, ImagePlus img){
		super("Callibration");		
		Rosette_Tracker gp=parent.getParent();
		// This dialog is modal and appears before the image, only when the tracker's information
		// flag is set.
		if(gp.getInformation()){
			GenericDialog gd=new GenericDialog("Information", this);
			gd.addMessage("Please select two points in the image of wich you know the real distance between them");
			gd.showDialog();
		}		
		img.show();
		// The listener sits on the canvas, so event coordinates are canvas pixels and still need
		// scaling by magnification.
		img.getCanvas().addMouseListener(this);
		this.parent=parent;
		// (0,0) in x1,y1 means "no first point yet". A first click that scales to (0,0) leaves
		// that state unchanged, so the next click is taken as the first point again.
		this.x1=0;
		this.x2=0;
		this.y1=0;
		this.y2=0;
		this.img=img;
	}

	public void main() {}

	/**
	 * this method is called whenenver a point is clicked. The first time this 
	 * method is called the x and y coordinates are saved local. During the 
	 * second call of this method, the coordinates of both points are used to 
	 * estimate the resolution of the current image. The user is required to 
	 * insert the distance between both points. Having this information, the local
	 * resolution is calculated by dividing the real distance by the distance 
	 * between both points in the image.
	 */
	public void mouseClicked(MouseEvent e) {
		if(x1==0&&y1==0){
			x1=e.getX();
			y1=e.getY();
			double mag=img.getCanvas().getMagnification();
			// Screen coordinates are divided by the magnification: a click at 300 at magnification
			// 2 gives image pixel 150.
			x1=(int)Math.round(x1/mag);
			y1=(int)Math.round(y1/mag);
			IJ.makePoint(x1, y1);
		}else{
			x2=e.getX();
			y2=e.getY();
			double mag=img.getCanvas().getMagnification();
			x2=(int)Math.round(x2/mag);
			y2=(int)Math.round(y2/mag);
			IJ.makeLine(x1, y1, x2, y2);
			
			GenericDialog gd=new GenericDialog("Information", this);
    		gd.addMessage("What is the real distance between both points?");
    		gd.addNumericField(" ", 1, 4, 8, "mm");
    		gd.showDialog();
			// From here on x1,y1 hold the difference between the points, not the first point.
			x1=x1-x2;
			y1=y1-y2;
			// For points (10,10) and (13,14) the pixel distance is 5, so 10 mm gives 2 mm/pixel.
			// Coinciding points make the divisor 0 and the result infinite.
			resolution=gd.getNextNumber()/Math.sqrt(x1*x1+y1*y1);			
			Rosette_Tracker gp=parent.getParent();
			gp.setResolution(resolution);
			// The listener is removed so that later clicks do not repeat the calculation.
			e.getComponent().removeMouseListener(this);
			// A zero-size oval replaces the line selection on the current image.
			IJ.makeOval(0, 0, 0, 0);		
			// This closes the image window, the calibration frame that opened this one, and this
			// frame, in that order.
			img.getWindow().dispose();
			parent.dispose();
			dispose();			
		}
	}

	public void mouseEntered(MouseEvent arg0) {}

	public void mouseExited(MouseEvent arg0) {}

	public void mousePressed(MouseEvent arg0) {}

	public void mouseReleased(MouseEvent arg0) {}

	public double getResolution() {	return resolution; }

	public void setResolution(double resolution) {this.resolution = resolution;}
}
