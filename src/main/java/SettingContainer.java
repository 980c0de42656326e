/*
 * Holds the mutable state that the windows, the segmentation and the measurers share for one run.
 * This covers calibration, plant colors, plant count, output folder, centroids, registration
 * parameters, control points and the chosen measurers. Only getMeasurements does work: it applies
 * the measurers, in stored order, to one plant. Centroids start null and are filled by
 * segmentation; Rosette_Tracker clears them before every run. Segmentation may lower plantCount
 * when it finds fewer plants. The measurer list starts empty, so getMeasurements returns an empty
 * array until setMeasurers is called.
 */
import ij.ImagePlus;
import Jama.Matrix;

/**
 * the settings container stores the settings that the user wants to apply: 
 * the callibration, the plant colors, the locations of the input and output 
 * data, and the data extracted during processing, such as the centroids of 
 * the plants and the registration parameters.
 *
 */
public class SettingContainer {
	/** whether information dialogs are shown to the user */
	private boolean information=true;
	/** the resolution of the images in mm/pixel */
	private double resolution=1;
	/** the path of the last file selected */
	private String lastPath;
	/** the hue of the plants in day frames, on a 0-255 scale */
	private int foreground=85;
	/** the value of the plants in day frames */
	private int foregroundValue=128;
	/** the gray value of the plants in night frames */
	private int foregroundNight=255;
	/** the value of the plants in night frames */
	private int foregroundNightValue=0;
	/** the time between two frames in seconds */
	private double time=1;
	/** the number of plants in the images */
	private int plantCount=1;
	/** the centroids of the plants, int[plant][{x, y}], null until found */
	private int[][] centroids;
	/** whether the segmentations are saved */
	private boolean saveImages;
	/** the folder where the segmentations are saved */
	private String urlSave;
	/** the parameters of the registration of the low contrast image */
	private Matrix registrationParam;
	/** the control points of the low contrast image used for registration */
	private double[][] coordinates;
	/** the measurers applied to every plant */
	private ImageMeasurement[] measurers=new ImageMeasurement[0];

	/**
	 * measure a plant with every measurer, in order. The near infrared 
	 * measurer measures the low contrast image, the others the image itself.
	 * @param mask the mask of plant labels
	 * @param ind the index of the plant of interest
	 * @param img the image that is processed
	 * @param ni the complementary low contrast image
	 * @return one measurement for every measurer
	 */
	public double[] getMeasurements(int[][] mask, int ind, ImagePlus img, ImagePlus ni){
		// One slot per measurer, in measurer order, which is also the order in which
		// Rosette_Tracker creates its results tables.
		double[] res=new double[measurers.length];
		// Each measurer sees the whole mask and picks out the pixels labelled ind itself, so one
		// mask serves every plant.
		for(int cnt=0; cnt<measurers.length; cnt++){
			// The choice is by type: an NIRIntensityMeasurer gets the low contrast frame and every
			// other measurer gets the frame itself. Each call can also widen that measurer's
			// running minimum and maximum, as IntensityMeasurer does.
			res[cnt]=measurers[cnt].measure(mask, ind, measurers[cnt] instanceof NIRIntensityMeasurer?ni:img);
		}
		return res;
	}

	/** return whether information dialogs are shown */
	public boolean getInformation() { return information; }
	/** set whether information dialogs are shown */
	public void setInformation(boolean information) { this.information = information; }
	/** return the resolution in mm/pixel */
	public double getResolution() { return resolution; }
	/** set the resolution in mm/pixel */
	public void setResolution(double resolution) { this.resolution = resolution; }
	/** return the path of the last file selected */
	public String getLastPath() { return lastPath; }
	/** set the path of the last file selected */
	public void setLastPath(String lastPath) { this.lastPath = lastPath; }
	/** return the hue of the plants in day frames, on a 0-255 scale */
	public int getForeground() { return foreground; }
	/** set the hue of the plants in day frames, on a 0-255 scale */
	public void setForeground(int foreground) { this.foreground = foreground; }
	/** return the value of the plants in day frames */
	public int getForegroundValue() { return foregroundValue; }
	/** set the value of the plants in day frames */
	public void setForegroundValue(int foregroundValue) { this.foregroundValue = foregroundValue; }
	/** return the gray value of the plants in night frames */
	public int getForegroundNight() { return foregroundNight; }
	/** set the gray value of the plants in night frames */
	public void setForegroundNight(int foregroundNight) { this.foregroundNight = foregroundNight; }
	/** set the value of the plants in night frames */
	public void setForegroundNightValue(int foregroundNightValue) { this.foregroundNightValue = foregroundNightValue; }
	/** return the time between two frames in seconds */
	public double getTime() { return time; }
	/** set the time between two frames in seconds */
	public void setTime(double time) { this.time = time; }
	/** return the number of plants */
	public int getPlantCount() { return plantCount; }
	/** set the number of plants */
	public void setPlantCount(int plantCount) { this.plantCount = plantCount; }
	/** return the centroids of the plants */
	public int[][] getCentroids() { return centroids; }
	/** set the centroids of the plants */
	public void setCentroids(int[][] centroids) { this.centroids = centroids; }
	/** return whether the segmentations are saved */
	public boolean getSaveImages() { return saveImages; }
	/** set whether the segmentations are saved */
	public void setSaveImages(boolean saveImages) { this.saveImages = saveImages; }
	/** return the folder where the segmentations are saved */
	public String getUrlSave() { return urlSave; }
	/** set the folder where the segmentations are saved */
	public void setUrlSave(String urlSave) { this.urlSave = urlSave; }
	/** return the registration parameters */
	public Matrix getRegistrationParam() { return registrationParam; }
	/** set the registration parameters */
	public void setRegistrationParam(Matrix registrationParam) { this.registrationParam = registrationParam; }
	/** return the control points of the low contrast image */
	public double[][] getCoordinates() { return coordinates; }
	/** set the control points of the low contrast image */
	public void setCoordinates(double[][] coordinates) { this.coordinates = coordinates; }
	/** set the measurers applied to every plant */
	public void setMeasurers(ImageMeasurement[] measurers) { this.measurers = measurers; }
}
