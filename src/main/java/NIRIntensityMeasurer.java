import ij.ImagePlus;

/**
 * this class is a near infrared intensity measurer. It is basically the same as
 * the intensity measurement, but it takes also a near infrared frame and 
 * registration parameters as input. In the cases where the fluorescence frames
 * are not suitable to estimate a plant region, the near infrared frame is 
 * registered to the visible frame that is normally used for segmentation. After
 * registration we can use the registered mask to measure an image. 
 * 
 *
 */
public class NIRIntensityMeasurer extends IntensityMeasurer {
	/** the rosette registrator that is needed to register the 
	 * near infrared image to the color image */
	private RosetteRegistrator rr=new RosetteRegistrator();
	/** the settings object, containing all setting and methods that are needed 
	 * to calculate as setting symbolic and real information. */
	private SettingContainer settings;
	
	/**
	 * this class is a near infrared intensity measurer. It is basically the same
	 * as the intensity measurement, but it takes also a near infrared frame and 
	 * registration parameters as input. In the cases where the fluorescence 
	 * frames are not suitable to estimate a plant region, the near infrared 
	 * frame is registered to the visible frame that is normally used for 
	 * segmentation. After registration we can use the registered mask to measure
	 * an image. 
	 * @param settings the settings object, containing all setting and methods
	 * that are needed to 
	 * calculate as setting symbolic and real information. 
	 */
	public NIRIntensityMeasurer(SettingContainer settings){
		// The base measurer holds the intensity logic; this subclass only changes the mask it
		// receives.
		super();
		this.settings=settings;
	}
	
	/**
	 * measure the intensity that was emitted by a plant. The measurement is 
	 * accomplished by summing the intensity's over all pixels that were assigned
	 * to the current plant. The image input should be in 16bit format to avoid 
	 * quantization errors, as much details in the near infrared images are 
	 * related to darker regions in the image. Before measurement, the mask is 
	 * registered to the near infrared frame, using the registration parameters
	 * provided by the settings.
	 * @param mask the mask of the image at hand
	 * @param ind the index of the current plant
	 * @param ni the image that should be measured.
	 * @return the measured intensity 
	 */
	public double measure(int[][] mask, int ind, ImagePlus ni){
		// The parameter is reassigned to the registered mask, so the caller's array reference is
		// unchanged. The registration parameters and coordinates must already be present in the
		// settings.
		mask=rr.register(settings.getRegistrationParam(), mask, ni.getProcessor().getIntArray(), settings.getCoordinates());
		
		// The registered mask is measured against the near infrared image itself.
		return super.measure(mask, ind, ni);
	}
}
