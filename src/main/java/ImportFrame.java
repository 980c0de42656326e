import ij.ImagePlus;
import ij.gui.GUI;
import ij.gui.GenericDialog;
import ij.gui.ImageWindow;
import ij.plugin.frame.PlugInFrame;

import java.awt.Button;
import java.awt.GridLayout;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;

/**
 * the import frame is usefull in cases where an additional frame must be choosen 
 * from file. It is used to determine the use of this second frame by the use of 
 * a pop up window. 
 * 
 *
 */
public class ImportFrame extends PlugInFrame implements MouseListener{
	/**
	 * the parent frame that generated this import frame
	 */
	private Rosette_Tracker parent;
	/**
	 * The settings object stores most of the settings that the user wants to 
	 * apply. This is mostly some extrected data, the names and locations of the
	 * frames that contain the input and the output data
	 */
	private SettingContainer settings;
	
	/**
	 * In some cases additional information on a set has to be obtained. This 
	 * additional information can be obtained from a second image, or the visualbe
	 * image can be used a hint to separate non plant objects in a low contrast 
	 * image. 
	 * @param parent the parent frame that generated this import frame
	 * @param settings The settings object stores most of the settings that the 
	 * user wants to 
	 * apply. This is mostly some extrected data, the names and locations of the
	 * frames that contain the input and the output data
	 */
	public ImportFrame(Rosette_Tracker parent, SettingContainer settings){
		super("RosetteTracker");
        setLayout(new GridLayout(3, 1));
        Button buImg=new Button("Good contrast images(e.g. VIS or fluorescent) ...");
        // Dispatch in mouseClicked uses these names, not the labels, so the label text can change
        // freely.
        buImg.setName("good");
        buImg.addMouseListener(this);
        add(buImg);
        Button buInf =new Button("Low contrast images (e.g. near infrared) ...");
        buInf.setName("bad");
        buInf.addMouseListener(this);
        add(buInf);
        Button buCan =new Button("Cancel");
        buCan.setName("cancel");
        buCan.addMouseListener(this);
        add(buCan);
        pack();
        GUI.center(this);
        show();
        // mouseClicked dereferences both fields, so they must be set before any click is handled.
        this.parent=parent;
        this.settings=settings;
	}

	public void main() {}
	
	/**
	 * this method is called whenever the mouse is clicked 
	 */
	public void mouseClicked(MouseEvent e) {
		String str=e.getComponent().getName();
		if(str.equals("good")){
			if(parent.getInformation()){
        		GenericDialog gd=new GenericDialog("Information", this);
        		gd.addMessage("Please select the first frame of the color or fluorescence time lapse sequence.");
        		gd.showDialog();
        	}
        	try {
				ImageOpener io=new ImageOpener(settings);
				// On cancel, open throws before show and setImage, so the parent keeps its
				// previous image and this frame stays open.
				ImagePlus img=io.open("import the first frame of a sequence", this);
				img.show();
				ImageWindow iw=img.getWindow();
				// The good-contrast image sits at the top left and the low-contrast one at
				// (20,400), below it.
				iw.setLocation(20, 20);
				parent.setImage(img);
				dispose();
			} catch (IOException ex) {}			
		}else if(str.equals("bad")){
			// Any NullPointerException in this branch is swallowed, and the frame stays open.
			try{
				// A good-contrast image must exist first because it guides the mask for the
				// low-contrast one.
				if(parent.getImage()==null){
					GenericDialog gd=new GenericDialog("Information", this);
	        		gd.addMessage("You first need to import a good contrast image, which can guide as a mask for image analysis in low contrast images. \n Please select the first frame of the color or fluorescence time lapse sequence.");
	        		gd.showDialog();
					// If this first choice is cancelled, the parent image stays null and this
					// frame stays open without asking for the low-contrast frame.
					try {
						ImageOpener io=new ImageOpener(settings);
						ImagePlus img=io.open("import the first frame of a sequence",this);
						img.show();
						ImageWindow iw=img.getWindow();
						iw.setLocation(20, 20);
						parent.setImage(img);
					} catch (IOException ex) {return;}
				}
				if(parent.getInformation()){
	        		GenericDialog gd=new GenericDialog("Information", this);
	        		gd.addMessage("Please select the first frame of the low contrast time lapse sequence.");
	        		gd.showDialog();
	        	}
	        	try {
					ImageOpener io=new ImageOpener(settings);
					ImagePlus ni=io.open("import the first frame of a sequence",this);
					ni.show();
					ImageWindow iw=ni.getWindow();
					iw.setLocation(20, 400);
					parent.setNi(ni);
					// The frame closes only once the low-contrast image has been stored in the
					// parent.
					dispose();
				} catch (IOException ex) {}
			}catch(NullPointerException ex){ }
		}else if(str.equals("cancel")){
			dispose();
		}
	}

	public void mouseEntered(MouseEvent arg0) {}
	public void mouseExited(MouseEvent arg0) {}
	public void mousePressed(MouseEvent arg0) {}
	public void mouseReleased(MouseEvent arg0) {}
}
