/*
 * Registers a low contrast image to a good contrast one. optimizeRegistration shifts guessed
 * partner points to where the windows match best. principalWarps fits a thin plate spline from the
 * control points to those partners. register evaluates that spline at every target pixel to pull
 * mask labels across. The spline's weights are tied to its control points by index, so register
 * must receive the same points, in the same order, that the spline was fitted with.
 */
import Jama.Matrix;

/**
 * the rosette registrator registers a low contrast image to a good contrast 
 * image with a thin plate spline, fitted on a set of control points. The 
 * control points are moved to where both images match best, and the spline
 * carries a mask of one image into the grid of the other.
 *
 */
public class RosetteRegistrator {
	/** half the size of the window compared around a control point */
	private static final int WINDOW=10;

	/**
	 * fit the thin plate spline (Bookstein's principal warps) that maps every 
	 * point of one set onto its partner in the other set.
	 * @param from the control points the spline starts from, double[n][{x, y}]
	 * @param to the points they are mapped onto, double[n][{x, y}]
	 * @return the (n+3)x2 parameters: n weights, followed by the 3 affine terms
	 */
	public Matrix principalWarps(double[][] from, double[][] to){
		int n=from.length;
		// L is [[K, P], [P transposed, 0]], with K the kernel between control points and P the
		// rows {1, x, y}. The zero corner and the three zero rows of y, both left by the Matrix
		// constructor, make the weights sum to zero and carry no affine part.
		Matrix l=new Matrix(n+3, n+3);
		Matrix y=new Matrix(n+3, 2);
		for(int i=0; i<n; i++){
			for(int j=0; j<n; j++){
				l.set(i, j, kernel(from[i][0]-from[j][0], from[i][1]-from[j][1]));
			}
			double[] p={1, from[i][0], from[i][1]};
			for(int k=0; k<3; k++){
				l.set(i, n+k, p[k]);
				l.set(n+k, i, p[k]);
			}
			y.set(i, 0, to[i][0]);
			y.set(i, 1, to[i][1]);
		}
		// Duplicate control points, or points all on one line, make L singular, and Jama's solve
		// then throws.
		return l.solve(y);
	}

	/**
	 * carry a mask into the grid of a target image. Every pixel of the target 
	 * takes the mask's value at the rounded spline image of that pixel.
	 * @param param the parameters of the spline, as given by principalWarps
	 * @param mask the mask to register
	 * @param target the image whose grid the result takes
	 * @param coordinates the control points the spline was fitted from
	 * @return the registered mask, of the target's size; 0 outside the mask
	 */
	public int[][] register(Matrix param, int[][] mask, int[][] target, double[][] coordinates){
		int n=coordinates.length;
		int[][] res=new int[target.length][target[0].length];
		for(int x=0; x<res.length; x++){
			for(int y=0; y<res[0].length; y++){
				// Starts from the affine terms in rows n to n+2, then adds the weighted kernel of
				// the distance to each control point i.
				double[] p={param.get(n, 0)+param.get(n+1, 0)*x+param.get(n+2, 0)*y,
						param.get(n, 1)+param.get(n+1, 1)*x+param.get(n+2, 1)*y};
				for(int i=0; i<n; i++){
					double u=kernel(x-coordinates[i][0], y-coordinates[i][1]);
					p[0]+=param.get(i, 0)*u;
					p[1]+=param.get(i, 1)*u;
				}
				int mx=(int)Math.round(p[0]);
				int my=(int)Math.round(p[1]);
				// Pixels that map outside the mask keep the array's default 0.
				if(mx>=0&&my>=0&&mx<mask.length&&my<mask[0].length) res[x][y]=mask[mx][my];
			}
		}
		return res;
	}

	/**
	 * move every point of the second image within a radius to where the window
	 * around it best matches the window around its partner in the first image,
	 * by the largest absolute normalised cross correlation.
	 * @param im1 the first image
	 * @param im2 the second image
	 * @param coordinates the control points in the first image
	 * @param newCoord the first guess of their partners in the second image
	 * @param radius the largest shift tried
	 * @param worker the worker that is told of every point done
	 * @return the optimised points in the second image
	 */
	public double[][] optimizeRegistration(int[][] im1, int[][] im2, double[][] coordinates, 
			double[][] newCoord, int radius, ProcesRegistration worker){
		double[][] res=new double[newCoord.length][];
		for(int i=0; i<newCoord.length; i++){
			res[i]=newCoord[i].clone();
			double[] w1=window(im1, coordinates[i][0], coordinates[i][1]);
			// Starting below every absolute correlation lets the first finite value win. A flat
			// window gives NaN, which never compares greater, so a point whose windows are all
			// flat keeps its first guess.
			double best=-1;
			for(int dx=-radius; dx<=radius; dx++){
				for(int dy=-radius; dy<=radius; dy++){
					// Only offsets inside the disk are tried: radius 1 gives the five offsets
					// (0,0), (±1,0) and (0,±1), since (1,1) has 2>1.
					if(dx*dx+dy*dy>radius*radius) continue;
					// The absolute value lets an inverted contrast match as well as a direct one;
					// ties keep the earlier offset of the scan.
					double c=Math.abs(correlation(w1, window(im2, newCoord[i][0]+dx, newCoord[i][1]+dy)));
					if(c>best){
						best=c;
						res[i][0]=newCoord[i][0]+dx;
						res[i][1]=newCoord[i][1]+dy;
					}
				}
			}
			worker.fire();
		}
		return res;
	}

	/**
	 * the radial basis function of the thin plate spline, U(r)=r^2 log r^2
	 * @param dx the horizontal distance
	 * @param dy the vertical distance
	 * @return the value of the function, 0 at distance 0
	 */
	private static double kernel(double dx, double dy){
		double r2=dx*dx+dy*dy;
		// The zero case avoids 0 times log 0, which gives NaN.
		return r2==0?0:r2*Math.log(r2);
	}

	/**
	 * take the window around a point of an image; pixels outside the image 
	 * take the value of the nearest border pixel.
	 * @param im the image
	 * @param x the x coordinate of the center
	 * @param y the y coordinate of the center
	 * @return the pixel values of the window
	 */
	private static double[] window(int[][] im, double x, double y){
		double[] res=new double[(2*WINDOW+1)*(2*WINDOW+1)];
		int cnt=0;
		for(int dx=-WINDOW; dx<=WINDOW; dx++){
			for(int dy=-WINDOW; dy<=WINDOW; dy++){
				// Windows are filled dx outer, dy inner, so any two windows line up element by
				// element for the correlation.
				int px=Math.min(Math.max((int)Math.round(x)+dx, 0), im.length-1);
				int py=Math.min(Math.max((int)Math.round(y)+dy, 0), im[0].length-1);
				res[cnt++]=im[px][py];
			}
		}
		return res;
	}

	/**
	 * the normalised cross correlation of two windows of the same size
	 * @param a the first window
	 * @param b the second window
	 * @return the correlation, NaN when a window is flat
	 */
	private static double correlation(double[] a, double[] b){
		double ma=0, mb=0;
		for(int i=0; i<a.length; i++){
			ma+=a[i];
			mb+=b[i];
		}
		ma/=a.length;
		mb/=b.length;
		double ab=0, aa=0, bb=0;
		for(int i=0; i<a.length; i++){
			ab+=(a[i]-ma)*(b[i]-mb);
			aa+=(a[i]-ma)*(a[i]-ma);
			bb+=(b[i]-mb)*(b[i]-mb);
		}
		return ab/Math.sqrt(aa*bb);
	}
}
