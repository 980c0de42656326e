/*
 * Shows a scaled preview of whatever file a JFileChooser has selected. As the chooser's property
 * change listener, it reopens the image on every selection change and repaints; painting fits that
 * image into the fixed square.
 */
import ij.ImagePlus;
import ij.io.Opener;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JPanel;

/**
 * the image preview panel is an accessory of a file chooser, which shows the 
 * image file that is currently selected in the chooser.
 *
 */
public class ImagePreviewPanel extends JPanel implements PropertyChangeListener{
	/** the size of the preview in pixels */
	private static final int SIZE=150;
	/** the image that is shown, null when the selection is no image */
	private Image image;

	/**
	 * create a new, empty preview panel
	 */
	public ImagePreviewPanel(){
		setPreferredSize(new Dimension(SIZE, SIZE));
	}

	/**
	 * this method is called whenever a property of the file chooser changes.
	 * When another file is selected, it is opened and shown.
	 */
	public void propertyChange(PropertyChangeEvent e) {
		// Other chooser properties, such as a change of folder, leave the current preview
		// untouched.
		if(!JFileChooser.SELECTED_FILE_CHANGED_PROPERTY.equals(e.getPropertyName())) return;
		File file=(File)e.getNewValue();
		// Cleared first, so a folder or a file ImageJ cannot open shows an empty panel.
		image=null;
		if(file!=null&&file.isFile()){
			ImagePlus img=new Opener().openImage(file.getAbsolutePath());
			if(img!=null) image=img.getImage();
		}
		repaint();
	}

	/**
	 * paint the image scaled into the panel, keeping its aspect ratio
	 */
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		if(image==null) return;
		int w=image.getWidth(null);
		int h=image.getHeight(null);
		// The smaller ratio fits both sides: a 300x200 image in the 150x150 panel gets min(0.5,
		// 0.75)=0.5 and is drawn 150x100 from the top-left corner.
		double scale=Math.min((double)getWidth()/w, (double)getHeight()/h);
		g.drawImage(image, 0, 0, (int)(w*scale), (int)(h*scale), null);
	}
}
