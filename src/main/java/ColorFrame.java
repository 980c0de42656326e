import ij.ImagePlus;
import ij.gui.GenericDialog;
import ij.plugin.frame.PlugInFrame;
import ij.process.ImageProcessor;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

/**
 * The class color frame is usefull when we do not know which color is used to 
 * label the interesting objects. Using a webcam it is often interesting to use
 * some flashing lights to mark some plants or rosettes in order to be able to 
 * test if the system works correctly. However, these markers can have any color
 * and we need a fast method to ask the user which color is used to detect a 
 * region fo interest. Therefore, this method simply detects prompts the user to
 * indicate a point of interest, which is then assumed to belong of the foreground
 * 
 *
 */
public class ColorFrame extends PlugInFrame implements MouseListener{
	/**
	 * The settings object stores most of the settings that the user wants to 
	 * apply. This is mostly some extrected data, the names and locations of the
	 * frames that contain the input and the output data
	 */
	private SettingContainer settings;
	/**
	 * the image used for callibration
	 */
	private ImagePlus img;
	/**
	 * an indiciation whether it is day or night
	 */
	private boolean day;
	
	/**
	 * The class color frame is usefull when we do not know which color is used to 
	 * label the interesting objects. Using a webcam it is often interesting to use
	 * some flashing lights to mark some plants or rosettes in order to be able to 
	 * test if the system works correctly. However, these markers can have any color
	 * and we need a fast method to ask the user which color is used to detect a 
	 * region fo interest. Therefore, this method simply detects prompts the user to
	 * indicate a point of interest, which is then assumed to belong of the foreground
	 *  
	 * @param settings The settings object stores most of the settings that the 
	 * user wants to 
	 * apply. This is mostly some extrected data, the names and locations of the
	 * frames that contain the input and the output data
	 * @param img the image used for callibration
	 * @param day an indiciation whether it is day or night
	 */
	public ColorFrame(SettingContainer settings, ImagePlus img, boolean day){
		super("Choose plant color");
		this.settings=settings;
		this.img=img;
		if(settings.getInformation()){
			GenericDialog gd=new GenericDialog("Information", this);
			gd.addMessage("Please select a single point in the image of wich you know it belongs to a rosette");
			gd.showDialog();
		}		
		this.day=day;
		// The listener goes on the canvas so that clicks arrive in canvas coordinates.
		img.show();
		img.getCanvas().addMouseListener(this);
	}
	
	public void main() {}

	/**
	 * this method is called whenever a mouse is clicked. The point where this 
	 * click was performed is supposed to be a region of interest. The hue and
	 * value (or the gray value) corresponding to this point are stored in the
	 * settings container  
	 */
	public void mouseClicked(MouseEvent e) {
		int x1=e.getX();
		int y1=e.getY();
		double mag=img.getCanvas().getMagnification();
		// Divides by magnification to get image pixels, the same conversion as in the calibration
		// frame.
		x1=(int)Math.round(x1/mag);
		y1=(int)Math.round(y1/mag);
		ImageProcessor ip=img.getProcessor();
		int foreground=0; 
		int foregroundValue=0;
		//in case we have a color image...
		if(img.getType()>ImagePlus.COLOR_256){				
			int[] rgb=new int[3];
			// getPixel with an array fills it with the red, green and blue components.
			rgb=ip.getPixel(x1, y1, rgb);
			// Multiplying before dividing keeps the integer result: a hue of 120 gives 30600/360 =
			// 85. 255/360 on its own would be 0.
			foreground=Segmentation.rgb2hue(rgb[0],rgb[1],rgb[2])*255/360;
			foregroundValue=Segmentation.rgb2value(rgb[0],rgb[1],rgb[2]);
		}else{ //in case of a grayscale
			// In gray images foregroundValue stays 0, and that 0 is stored as well.
			foreground=ip.getPixel(x1, y1);
		}
		//store the foreground value in the settings container
		if(day){
			settings.setForeground(foreground);
			settings.setForegroundValue(foregroundValue);
		}else{
			settings.setForegroundNight(foreground);
			settings.setForegroundNightValue(foregroundValue);
		}			
		// The first click ends the selection by closing the image window.
		img.getWindow().dispose();	
	}
	
	public void mouseEntered(MouseEvent arg0) {}
	public void mouseExited(MouseEvent arg0) {}
	public void mousePressed(MouseEvent arg0) {}
	public void mouseReleased(MouseEvent arg0) {}
}
