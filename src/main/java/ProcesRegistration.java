import Jama.Matrix;

import javax.swing.SwingWorker;

/**
 * the proces regsistration is a swing worker separated from the process frame
 * as it has to work independend from the main macro that obtains data for the 
 * settings object. 
 * 
 *
 */
public class ProcesRegistration extends SwingWorker<Void, Void>{	
	/**
	 * the coordinates of the first image used for registration
	 */
	private double[][] coordinates;
	/**
	 * the coordinates of the second image used for registration
	 */
	private double[][] newCoord;
	/**
	 * the first image to be registered
	 */
	private int[][] im1;
	/**
	 * the second image to be registered
	 */
	private int[][] im2;
	/**
	 * the settings object, containing all setting and methods that are needed to 
	 * calculate as setting symbolic and real information. 
	 */
	private SettingContainer settings;

	/**
	 * construct a new proces registration. 
	 * @param coordinates the coordinates of the first image used for registration
	 * @param newCoord the coordinates of the second image used for registration
	 * @param im1 the first image to be registered
	 * @param im2 the second image to be registered
	 * @param settings the settings object, holding the information needed for
	 * image analysis 
	 */
	public ProcesRegistration(double[][] coordinates, double[][] newCoord,
			int[][] im1, int[][] im2,SettingContainer settings){
		this.coordinates=coordinates;
		this.newCoord=newCoord;	
		this.im1=im1;
		this.im2=im2;
		this.settings=settings;
	 }

	protected Void doInBackground() throws Exception {	
		RosetteRegistrator rr=new RosetteRegistrator();
		// The optimised points replace newCoord before the warp is fitted. This worker is passed
		// in so the registrator can call fire.
		newCoord = rr.optimizeRegistration(im1, im2, coordinates, newCoord, 5, this);
		// The warp is fitted from the original coordinates to the optimised ones.
		Matrix param = rr.principalWarps(coordinates, newCoord);
		// The near infrared measurer reads these parameters, so they must be set before any such
		// measurement.
		settings.setRegistrationParam(param);
		return null;
	}

	public void fire() {
		// Every call fires the same 0 to 10 change on the progress property.
		firePropertyChange("progress", 0, 10);
	}

}
