import ij.ImagePlus;
import ij.io.FileSaver;
import ij.measure.ResultsTable;
import ij.plugin.ContrastEnhancer;
import ij.process.ImageProcessor;

import java.awt.Color;
import java.awt.Font;
import java.io.File;

import javax.swing.JTextArea;
import javax.swing.SwingWorker;

/**
 * The proces frame is able to process stacks of images according to a set of 
 * provided settings. Some of these settings can be extracted from the current 
 * image. When the measurements are obtained, they are appended to the results 
 * table, which can be displayed in case of a stand alone version of the craft.
 * 
 *
 */
public class ProcesFrame extends SwingWorker<Void, Void>{
	/**
	 * the task output is a JtextAres, who handles all the printing and label
	 * operations 
	 */
	private JTextArea taskOutput;
	/**
	 * The settings object stores most of the settings that the user wants to 
	 * apply. This is mostly some extrected data, the names and locations of the
	 * frames that contain the input and the output data
	 */
	private SettingContainer settings;
	/** the image that should be processed	 */
	private ImagePlus img;
	/** the complementary image, used as support for low contrast images  */
	private ImagePlus ni;
	/** the array containing the output labels */
	private ResultsTable[] results;

	
	/**
	 * the proces frame is able to process stacks of images according to a set of 
	 * provided settings. Some of these settings can be extracted from the current 
	 * image. When the measurements are obtained, they are appended to the results 
	 * table, which can be displayed in case of a stand alone version of the craft.
	 * @param taskOutput the task output is a JtextAres, who handles all the 
	 * printing and label
	 * operations 
	 * @param settings The settings object stores most of the settings that the 
	 * user wants to 
	 * apply. This is mostly some extrected data, the names and locations of the
	 * frames that contain the input and the output data
	 * @param img the image that should be processed
	 * @param ni the complementary image, used as support for low contrast images
	 * @param results  the array containing the output labels 
	 */
	public ProcesFrame(JTextArea taskOutput, SettingContainer settings, ImagePlus img, ImagePlus ni, ResultsTable[] results){		
        super();
        this.taskOutput=taskOutput;        
        this.settings=settings;
        this.img=img;
        this.ni=ni;
        this.results=results;
    }

	/**
	 * this method segments the image in the background, measures every plant 
	 * in it and appends the measurements to the results tables. If wanted, the
	 * segmentation is saved as an image.
	 */
	protected Void doInBackground(){
		// Any exception during segmentation leads to an all-zero mask. Every plant then measures
		// as empty instead of the run being aborted.
		ImagePlus seg;
		//catch an error if there is a problem in the segmentation
		try{
			//make a segmention of the plants in the image
			seg=Segmentation.segmentation(img, settings);
		}catch(Exception ex){
			//if a problem in segmentation is detected, we create an empty mask for this image
			seg=img.duplicate();
			// The array is width by height, matching the [x][y] layout that getIntArray returns.
			seg.getProcessor().setIntArray(new int[img.getWidth()][img.getHeight()]);
		}				
		//convert the segmentation to a mask
		int[][] mask=seg.getProcessor().getIntArray();
		seg.getProcessor().getHistogram();
		//measure every plant present in the current mask
		for(int cntPlant=0; cntPlant<settings.getPlantCount(); cntPlant++){
			//get the measures for this plant
			double[] measurements=settings.getMeasurements(mask, cntPlant+1, img, ni);
			for(int cntM=0; cntM<results.length; cntM++){
				//for the first plant measured, we increase the counter and add a new row
				if(cntPlant==0){
					results[cntM].incrementCounter();
					if(settings.getTime()!=1) results[cntM].addLabel(settings.getTime()+" s");
				}
				//add the measurement of the current plant to the results table
				results[cntM].addValue(cntPlant+1, measurements[cntM]);
			}			
		}
		//save the images if wanted
		if (settings.getSaveImages()) {
			ContrastEnhancer ce = new ContrastEnhancer();
			ImageProcessor ip = seg.getProcessor();
			// Equalisation alters only the saved image. The mask was copied out before this, so
			// the measurements are unaffected.
			ce.equalize(ip);
			ip.setFont(new Font("Serif", Font.PLAIN, 40));
			int[][] centroids = settings.getCentroids();
			if (centroids != null) {
				// Centroids are indexed from 0 and drawn as the plant's label, which is its result
				// column.
				for (int cnt = 0; cnt < settings.getPlantCount(); cnt++) {
					ip.drawString("" + (cnt + 1), centroids[cnt][0], centroids[cnt][1],Color.red);
				}
			}
			FileSaver fs = new FileSaver(seg);
			// The file name is built from the short title of the processed image, inside the save
			// folder.
			fs.saveAsTiff(settings.getUrlSave() + File.separator
					+ img.getShortTitle() + "_segmentation.tiff");
		}
		return null;
	}

	/**
	 * this method is called when the background work is finished and sets the
	 * progress to 100 %
	 */
	public void done() {
		//when the progress is ready, the counter is set to 100 % 
		setProgress(100);
	}

	
}
