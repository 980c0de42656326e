import ij.ImagePlus;

/** 
 * the relative grouth rate (RLGR) compairs two frames in succession. It uses the
 * area individual plants. A known problem of this method is that it is not 
 * robust to noise. If one image contains much noise, the areas corresponding to
 * noisy objects tend to be much larger in this specific time instance, which 
 * leads to a RLGR that is much lower than would really is. In the next image, 
 * the opposite situation will happen, and the RLGR will be much higher. These 
 * cases can give rise to increased noise, which is not preferable. The 
 * advantage of this method is that it allows a comparison between plants that 
 * have a miuch larger base area.  
 * 
 *
 */
public class RLGRMeasurer implements ImageMeasurement{
	/** the previous array of areas, updated every measurement */
	private double[] areas;
	/**  the area measurer used the get the area's of a plant in the image */
	private AreaMeasurer am;	
	/** the settings object, containing all setting and methods that are needed to 
	 * calculate as setting symbolic and real information. */
	private SettingContainer settings;
	/** the minimum RLGR measured by this method */
	private double min;
	/** the maximum RLGR measured by this method */
	private double max;
	
	/**
	 * create a new relative grow rate (RLGR) measure.
	 * @param size the maximum number of plants
	 * @param settings the settings object, containing all setting and methods
	 * that are needed to 
	 * calculate as setting symbolic and real information. 
	 */
	public RLGRMeasurer(int size, SettingContainer settings){
		// The array is indexed by ind-1, so plant labels must run from 1 to size.
		areas=new double[size];
		this.settings=settings;
		am=new AreaMeasurer(settings);
		// The large start value lets the first result become the minimum. The maximum starts at 0.
		min=1000000000;
		max=0;
	}

	/**
	 * return the maximum estimated by this measurement type 
	 * @return the maximum estimated by this measurement type
	 */
	public double getMax() { return max; }

	/**
	 * return the minimum estimated by this measurement type 
	 * @return the minimum estimated by this measurement type
	 */
	public double getMin() { return min; }

	/**
	 * measure the relative growth rate of the plant at hand, using its area in
	 * the current and the previous measurement. If no previous measurement is 
	 * available we return 0. 
	 * @param mask the current mask of the plant of interest
	 * @param ind the index of the plant of interest
	 * @return the relative growth rate of the plant of interest
	 */
	public double measure(int[][] mask, int ind) {
		// This measurer has its own AreaMeasurer, whose minimum and maximum are separate from any
		// other area measurer.
		double ar=am.measure(mask, ind);
		double result=0;
		//if we have a previous and a current measurement, we can calculate the RLGR
		if(areas[ind-1]>0&&ar>0)
		{
			// Areas 100 then 121 give ln(1.21) ≈ 0.19 before scaling by 1/getTime().
			result=1/settings.getTime()*Math.log(ar/areas[ind-1] );
		}
		//rewrite the areas
		areas[ind-1]=ar;		
		//if necessary change the minimum and maximum 
		if(result>max) max=result;
		if(result<min) min=result;		
		return result; 
	}

	/**
	 * measure the relative growth rate of the plant at hand, using its area in
	 * the current and the previous measurement. If no previous measurement is 
	 * available we return 0. 
	 * @param mask the current mask of the plant of interest
	 * @param ind the index of the plant of interest
	 * @param img the image to be analysed.
	 * @return the relative growth rate of the plant of interest
	 */
	public double measure(int[][] mask, int ind, ImagePlus img) {
		return measure(mask, ind);
	}
}
