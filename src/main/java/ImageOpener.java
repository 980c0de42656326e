import ij.ImagePlus;
import ij.io.Opener;

import java.awt.Component;
import java.io.IOException;

import javax.swing.JFileChooser;

/**
 * The image opener allows the user to select an image using a dialog frame.
 * This dialog is an extension of Javas filechooser frame, which is able to show
 * images that are imported naming rosettes. 
 * 
 *
 */
public class ImageOpener {
	/**
	 * The settings object stores most of the settings that the user wants to 
	 * apply. This is mostly some extrected data, the names and locations of the
	 * frames that contain the input and the output data
	 */
	private SettingContainer settings;

	/**
	 * The image opener allows the user to select an image using a dialog frame.
	 * This dialog is an extension of Javas filechooser frame, which is able to show
	 * images that are imported naming rosettes. 
	 * @param settings The settings object stores most of the settings that the 
	 * user wants to apply. This is mostly some extrected data, the names and 
	 * locations of the frames that contain the input and the output data
	 */
	public ImageOpener(SettingContainer settings){
		this.settings=settings;
	}
	
	/**
	 * the original Imagej opener by default uses a Javabeans extension, which 
	 * does not provide an accesory to show the currently imported file in the 
	 * same window. Therefore this opener resembles the default imageJ opener
	 *  enough to use the output independent on the environment. 
	 * @param title the title of the dialog window
	 * @param parent the parent component of this dialog, used to maintain the 
	 * dialog above the parent frame
	 * @return the image file imported from file
	 * @throws IOException this exception is thrown, whenever there is a problem
	 * detected in importing the selected image file.
	 */
	public ImagePlus open(String title, Component parent) throws IOException{
		// The chooser opens in the folder remembered from the previous selection.
		JFileChooser chooser=new JFileChooser(settings.getLastPath());
        chooser.setDialogTitle(title);
        ImagePreviewPanel preview = new ImagePreviewPanel();
        chooser.setAccessory(preview);
        // The preview follows the selection through property change events from the chooser.
        chooser.addPropertyChangeListener(preview);
		if(chooser.showOpenDialog(parent)==JFileChooser.APPROVE_OPTION){
			// The path is remembered before opening, so it is updated even if the file then fails
			// to open.
			settings.setLastPath(chooser.getSelectedFile().getPath());
			Opener op=new Opener();		
			ImagePlus img=op.openImage(chooser.getSelectedFile().getAbsolutePath());
			if(img!=null) return img;
		}
		// Cancelling or closing the chooser, or a file that cannot be opened, ends here. Callers
		// treat the IOException as "nothing chosen".
		throw new IOException();	
	}
}
