/*
 * checks principalWarps and register together: the spline fitted from nine source to nine target
 * points is passed to register, which must carry a label mask drawn at the targets back onto the
 * sources.
 */
import static org.junit.Assert.assertEquals;

import Jama.Matrix;

import org.junit.Test;

/**
 * the thin plate spline of the registration.
 */
public class RosetteRegistratorTest {

	/**
	 * the fitted spline maps every control point onto its partner, also when 
	 * the partners are no affine image of the points
	 */
	@Test
	public void splineMapsEveryControlPointOntoItsPartner(){
		double[][] from={{10, 10}, {50, 12}, {90, 8}, {12, 50}, {48, 52}, {88, 47}, {9, 90}, {52, 88}, {91, 92}};
		double[][] to={{12, 9}, {55, 14}, {93, 5}, {10, 53}, {50, 50}, {85, 49}, {11, 95}, {51, 84}, {96, 90}};
		RosetteRegistrator rr=new RosetteRegistrator();
		Matrix param=rr.principalWarps(from, to);
		int[][] mask=new int[100][100];
		// labels start at 1 so that 0 remains the background, and the mask is indexed [x][y].
		for(int cnt=0; cnt<9; cnt++) mask[(int)to[cnt][0]][(int)to[cnt][1]]=cnt+1;
		int[][] registered=rr.register(param, mask, new int[100][100], from);
		for(int cnt=0; cnt<9; cnt++) assertEquals(cnt+1, registered[(int)from[cnt][0]][(int)from[cnt][1]]);
	}
}
