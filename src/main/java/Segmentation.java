/*
 * Turns a frame into a 16-bit label image. Every pixel gets a distance to the stored plant color,
 * and Otsu's threshold on the histogram of those distances splits plant from background. Plant
 * pixels then take the label of the nearest centroid. Centroids live in the settings: the first
 * frame after they are cleared finds them with findPlants, and later frames reuse them, so a label
 * means the same plant across a sequence.
 */
import ij.ImagePlus;
import ij.process.AutoThresholder;
import ij.process.ColorProcessor;
import ij.process.ImageProcessor;
import ij.process.ShortProcessor;

import java.util.ArrayList;

/**
 * the segmentation separates the plants from the background by their color,
 * and labels every plant pixel with the number of the plant it belongs to.
 * 
 *
 */
public class Segmentation {

	/**
	 * calculate the hue of a color, as defined in the HSV color space
	 * @param r the red component
	 * @param g the green component
	 * @param b the blue component
	 * @return the hue in whole degrees, from 0 to 359; 0 for gray
	 */
	public static int rgb2hue(int r, int g, int b){
		int max=Math.max(r, Math.max(g, b));
		double d=max-Math.min(r, Math.min(g, b));
		if(d==0) return 0;
		double h;
		// Example: r=40, g=160, b=0 has max g and d=160, so h=(0-40)/160+2=1.75 and the hue is
		// 105.
		if(max==r) h=(g-b)/d;
		else if(max==g) h=(b-r)/d+2;
		else h=(r-g)/d+4;
		// Adding 360 before the modulo folds negative hues from the red case into range: h=-0.5
		// gives -30, then 330.
		return ((int)Math.round(60*h)+360)%360;
	}

	/**
	 * calculate the value of a color, as defined in the HSV color space
	 * @param r the red component
	 * @param g the green component
	 * @param b the blue component
	 * @return the value, which is the largest of the three components
	 */
	public static int rgb2value(int r, int g, int b){
		return Math.max(r, Math.max(g, b));
	}

	/**
	 * segment the plants in an image. Color images are day frames, which are 
	 * compared to the plant color of the day; gray images are night frames,
	 * compared to the gray value of the plants at night. The pixels close to 
	 * the plant color, below the Otsu threshold of all distances, belong to a
	 * plant. When no centroids are known yet, the largest objects become the 
	 * plants and their centroids are stored. Every plant pixel is labelled 
	 * with its nearest centroid.
	 * @param img the image to segment
	 * @param settings the settings object, holding the plant colors, the number
	 * of plants and the centroids
	 * @return a 16 bit image of plant labels: 0 for background, 1 up to the 
	 * number of plants for the plants
	 */
	public static ImagePlus segmentation(ImagePlus img, SettingContainer settings){
		ImageProcessor ip=img.getProcessor();
		int w=img.getWidth();
		int h=img.getHeight();
		boolean day=ip instanceof ColorProcessor&&!((ColorProcessor)ip).isGrayscale();
		int[][] dist=new int[w][h];
		int[] hist=new int[256];
		int[] rgb=new int[3];
		for(int x=0; x<w; x++){
			for(int y=0; y<h; y++){
				int d;
				if(day){
					rgb=ip.getPixel(x, y, rgb);
					// the hue on the 0-255 scale of the color frame, compared around the circle
					d=Math.abs(rgb2hue(rgb[0], rgb[1], rgb[2])*255/360-settings.getForeground());
					// The wrap takes the shorter way around the 0-255 circle, then the value
					// difference is added; the sum may pass 255.
					d=Math.min(d, 255-d)+Math.abs(rgb2value(rgb[0], rgb[1], rgb[2])-settings.getForegroundValue());
				}else{
					d=(int)Math.abs(ip.getPixelValue(x, y)-settings.getForegroundNight());
				}
				// Capping keeps every distance a valid index of the 256-bin histogram.
				dist[x][y]=Math.min(d, 255);
				hist[dist[x][y]]++;
			}
		}
		int threshold=new AutoThresholder().getThreshold(AutoThresholder.Method.Otsu, hist);
		if(settings.getCentroids()==null) settings.setCentroids(findPlants(dist, threshold, settings));
		int[][] centroids=settings.getCentroids();
		ShortProcessor sp=new ShortProcessor(w, h);
		for(int x=0; x<w; x++){
			for(int y=0; y<h; y++){
				// Pixels at or below the threshold are plant; the rest stay 0.
				if(dist[x][y]>threshold) continue;
				int label=0;
				double best=Double.MAX_VALUE;
				for(int cnt=0; cnt<centroids.length; cnt++){
					double dx=x-centroids[cnt][0];
					double dy=y-centroids[cnt][1];
					if(dx*dx+dy*dy<best){
						best=dx*dx+dy*dy;
						// Labels run from 1; with no centroids, every plant pixel stays 0.
						label=cnt+1;
					}
				}
				sp.set(x, y, label);
			}
		}
		return new ImagePlus(img.getShortTitle()+"_segmentation", sp);
	}

	/**
	 * find the plants as the largest 8-connected objects of plant pixels. The 
	 * number of plants is lowered when fewer objects are found.
	 * @param dist the distance of every pixel to the plant color
	 * @param threshold the largest distance of a plant pixel
	 * @param settings the settings object, holding the number of plants
	 * @return the centroids of the plants, largest plant first
	 */
	private static int[][] findPlants(int[][] dist, int threshold, SettingContainer settings){
		int w=dist.length;
		int h=dist[0].length;
		boolean[][] seen=new boolean[w][h];
		// Each pixel is pushed at most once, because it is marked seen when pushed, so w*h slots
		// always suffice; a pixel is stored as x*h+y.
		int[] stack=new int[w*h];
		// every object holds the sums of its x and y coordinates and its pixel count
		ArrayList<long[]> objects=new ArrayList<long[]>();
		for(int x=0; x<w; x++){
			for(int y=0; y<h; y++){
				if(dist[x][y]>threshold||seen[x][y]) continue;
				long[] obj=new long[3];
				objects.add(obj);
				seen[x][y]=true;
				int top=0;
				stack[top++]=x*h+y;
				while(top>0){
					int px=stack[--top]/h;
					int py=stack[top]%h;
					obj[0]+=px;
					obj[1]+=py;
					obj[2]++;
					// All eight neighbours, clamped to the image, join the object.
					for(int nx=Math.max(px-1, 0); nx<=Math.min(px+1, w-1); nx++){
						for(int ny=Math.max(py-1, 0); ny<=Math.min(py+1, h-1); ny++){
							if(dist[nx][ny]<=threshold&&!seen[nx][ny]){
								seen[nx][ny]=true;
								stack[top++]=nx*h+ny;
							}
						}
					}
				}
			}
		}
		// Largest objects first, so the first plantCount of them become plants.
		objects.sort((a, b) -> Long.compare(b[2], a[2]));
		// Finding fewer objects than requested lowers the shared plant count for the rest of the
		// run.
		settings.setPlantCount(Math.min(settings.getPlantCount(), objects.size()));
		int[][] centroids=new int[settings.getPlantCount()][2];
		for(int cnt=0; cnt<centroids.length; cnt++){
			long[] obj=objects.get(cnt);
			// The centroid is the rounded mean pixel position: pixels at x = 10 and 13 give 11.5,
			// rounded to 12.
			centroids[cnt][0]=(int)Math.round((double)obj[0]/obj[2]);
			centroids[cnt][1]=(int)Math.round((double)obj[1]/obj[2]);
		}
		return centroids;
	}
}
