/*
 * Builds nine preset outlines as ShapeModel objects and gives each one a list of integer positions
 * into its points. createShape(index) builds the model for presets 0 to 8. Straight-edged presets
 * get plain anchors; curved ones get anchors that each carry two control points. Presets 0 and 5
 * also get an origin. applyOrder(model, index) attaches the position list for a preset number, and
 * those positions only line up with the points when that number matches the one the model was
 * built from. Coordinates sit around (90, 90), mostly between 45 and 135 on each axis.
 */
package com.veltazo.totalcollage.geom;

/**
 * Every member is static, so the class keeps no instance state. The tables below are
 * package-visible constants.
 */
public class ShapeFactory {
	
	/**
	 * Cases 0 to 6 list 0, 1, ... n-1, where n is the number of points createShape adds for the
	 * same number: 3 for preset 0 and 10 for preset 5. Each of those points is therefore selected
	 * in insertion order. Cases 7 and 8 select a subset instead. A model built from a different
	 * preset can end up with positions past its last point.
	 */
	public static void applyOrder(ShapeModel shapeModel, int index) {
		// With no default branch, an index outside 0 to 8 leaves the model's indices unchanged.
		switch (index) {
		case 0:
			shapeModel.setIndices(new int[] {handle1, handle2, handle3});
			break;
		// Cases 1, 2 and 3 share the same four-entry list because each of those presets has four
		// points.
		case 1:
			shapeModel.setIndices(new int[] {handle1, handle2, handle3, handle4});
			break;
		case 2:
			shapeModel.setIndices(new int[] {handle1, handle2, handle3, handle4});
			break;
		case 3:
			shapeModel.setIndices(new int[] {handle1, handle2, handle3, handle4});
			break;
		case 4:
			shapeModel.setIndices(new int[] {handle1, handle2, handle3, handle4, handle5, handle6});
			break;
		case 5:
			shapeModel.setIndices(new int[] {handle1, handle2, handle3, handle4, handle5, handle6, handle7, handle8, handle9, handle10});
			break;
		case 6:
			shapeModel.setIndices(new int[] {handle1, handle2, handle3, handle4, handle5, handle6});
			break;
		case 7:
			// Four of the fifteen points built for preset 7: positions 0, 3, 7 and 12.
			shapeModel.setIndices(new int[] {lightning1, lightning2, lightning3, lightning4});
			break;
		case 8:
			// Every second point of the twenty built for preset 8, positions 0 to 18 in steps of
			// 2.
			shapeModel.setIndices(new int[] {smoke1, smoke2, smoke3, smoke4, smoke5, smoke6, smoke7, smoke8, smoke9, smoke10});
			break;
		}
	}
	
	// shape type 0: plain points, type 1: points with bezier control points
	public static ShapeModel createShape(int index) {
		// This stays null when no case matches, so a number outside 0 to 8 returns null.
		ShapeModel shapeModel = null;
		switch (index) {
		case 0:
			shapeModel = new ShapeModel(0, index);
			// Only this preset and preset 5 set an origin. Here it is the centroid of the three
			// vertices: x = (45 + 90 + 135) / 3 = 90 and y = (128.971 + 51.029 + 128.971) / 3 =
			// 102.99, which lies below their vertical midpoint of 90.
			shapeModel.setOrigin(triangle_basePoint_x, triangle_basePoint_y);
			// Insertion order fixes the position numbers that applyOrder refers to.
			shapeModel.addPoint(new PointBezier(triangle1_x, triangle1_y));
			shapeModel.addPoint(new PointBezier(triangle2_x, triangle2_y));
			shapeModel.addPoint(new PointBezier(triangle3_x, triangle3_y));
			break;
			
		case 1:
			shapeModel = new ShapeModel(0, index);
			// The corners of the square from 45 to 135, taken from the lower left going clockwise
			// in screen coordinates.
			shapeModel.addPoint(new PointBezier(rect1_x, rect1_y));
			shapeModel.addPoint(new PointBezier(rect2_x, rect2_y));
			shapeModel.addPoint(new PointBezier(rect3_x, rect3_y));
			shapeModel.addPoint(new PointBezier(rect4_x, rect4_y));
			break;
		case 2:
			shapeModel = new ShapeModel(0, index);
			// The midpoints of the sides of the same 45 to 135 box.
			shapeModel.addPoint(new PointBezier(rhombus1_x, rhombus1_y));
			shapeModel.addPoint(new PointBezier(rhombus2_x, rhombus2_y));
			shapeModel.addPoint(new PointBezier(rhombus3_x, rhombus3_y));
			shapeModel.addPoint(new PointBezier(rhombus4_x, rhombus4_y));
			break;
			
		case 3:
			shapeModel = new ShapeModel(1, index);
			// Each anchor sits at the midpoint of one side of the 45 to 135 box. Control A lies
			// toward the previous anchor and control B toward the next, each 24.85 along the
			// tangent. Since 24.85 / 45 ≈ 0.552 of the radius, this is the usual factor for
			// approximating a quarter circle with one cubic Bézier segment.
			shapeModel.addPoint(new PointBezier(circle1r_x, circle1r_y)
				.setControlA(circle1ra_x, circle1ra_y)
				.setControlB(circle1rb_x, circle1rb_y));
			shapeModel.addPoint(new PointBezier(circle2r_x, circle2r_y)
				.setControlA(circle2ra_x, circle2ra_y)
				.setControlB(circle2rb_x, circle2rb_y));
			shapeModel.addPoint(new PointBezier(circle3r_x, circle3r_y)
				.setControlA(circle3ra_x, circle3ra_y)
				.setControlB(circle3rb_x, circle3rb_y));
			shapeModel.addPoint(new PointBezier(circle4r_x, circle4r_y)
				.setControlA(circle4ra_x, circle4ra_y)
				.setControlB(circle4rb_x, circle4rb_y));
			break;
			
		case 4:
			shapeModel = new ShapeModel(0, index);
			// Six vertices lie on a circumradius of 51.961 = 90 / √3 around (90, 90). Four of them
			// sit on x = 45 and x = 135, 25.98 above and below 90.
			shapeModel.addPoint(new PointBezier(hex1_x, hex1_y));
			shapeModel.addPoint(new PointBezier(hex2_x, hex2_y));
			shapeModel.addPoint(new PointBezier(hex3_x, hex3_y));
			shapeModel.addPoint(new PointBezier(hex4_x, hex4_y));
			shapeModel.addPoint(new PointBezier(hex5_x, hex5_y));
			shapeModel.addPoint(new PointBezier(hex6_x, hex6_y));
			break;
			
		case 5:
			shapeModel = new ShapeModel(0, index);
			// The origin is the mean of the ten vertices. The x values sum to 900, giving 90, and
			// the y values sum to 945.178, giving 94.518.
			shapeModel.setOrigin(star_basePoint_x, star_basePoint_y);
			// Vertices alternate between inner ones about 23.7 from the origin and outer ones
			// about 47.3 away. For example, star4 at (45, 79.896) lies √(45² + 14.622²) ≈ 47.3
			// away.
			shapeModel.addPoint(new PointBezier(star1_x, star1_y));
			shapeModel.addPoint(new PointBezier(star2_x, star2_y));
			shapeModel.addPoint(new PointBezier(star3_x, star3_y));
			shapeModel.addPoint(new PointBezier(star4_x, star4_y));
			shapeModel.addPoint(new PointBezier(star5_x, star5_y));
			shapeModel.addPoint(new PointBezier(star6_x, star6_y));
			shapeModel.addPoint(new PointBezier(star7_x, star7_y));
			shapeModel.addPoint(new PointBezier(star8_x, star8_y));
			shapeModel.addPoint(new PointBezier(star9_x, star9_y));
			shapeModel.addPoint(new PointBezier(star10_x, star10_y));
			break;
			
		case 6:
			shapeModel = new ShapeModel(1, index);
			// Controls follow the same rule as the circle preset: A points toward the previous
			// anchor and B toward the next, with the sixth anchor wrapping back to the first.
			shapeModel.addPoint(new PointBezier(balloon1_x, balloon1_y)
				.setControlA(balloon1a_x, balloon1a_y)
				.setControlB(balloon1b_x, balloon1b_y));
			shapeModel.addPoint(new PointBezier(balloon2_x, balloon2_y)
				.setControlA(balloon2a_x, balloon2a_y)
				.setControlB(balloon2b_x, balloon2b_y));
			shapeModel.addPoint(new PointBezier(balloon3_x, balloon3_y)
				.setControlA(balloon3a_x, balloon3a_y)
				.setControlB(balloon3b_x, balloon3b_y));
			// Both controls of this anchor equal the anchor itself, so the handles have zero
			// length and the curve meets here in a corner rather than a smooth turn.
			shapeModel.addPoint(new PointBezier(balloon4_x, balloon4_y)
				.setControlA(balloon4a_x, balloon4a_y)
				.setControlB(balloon4b_x, balloon4b_y));
			shapeModel.addPoint(new PointBezier(balloon5_x, balloon5_y)
				.setControlA(balloon5a_x, balloon5a_y)
				.setControlB(balloon5b_x, balloon5b_y));
			shapeModel.addPoint(new PointBezier(balloon6_x, balloon6_y)
				.setControlA(balloon6a_x, balloon6a_y)
				.setControlB(balloon6b_x, balloon6b_y));
			break;
			
		case 7:
			shapeModel = new ShapeModel(1, index);
			// Presets 7 and 8 give their coordinates inline. This one has 15 anchors, the count
			// behind the lightning table.
			shapeModel.addPoint(new PointBezier(88.4295f, 117.0072f)
				.setControlA(91.8621f, 120.68009f)
				.setControlB(85.381195f, 120.2913f));
			shapeModel.addPoint(new PointBezier(76.1967f, 122.3478f)
				.setControlA(81.02969f, 122.3478f)
				.setControlB(68.4711f, 122.3478f));
			shapeModel.addPoint(new PointBezier(60.074997f, 109.9692f)
				.setControlA(61.974f, 117.0963f)
				.setControlB(51.477303f, 108.9972f));
			shapeModel.addPoint(new PointBezier(44.7957f, 92.8467f)
				.setControlA(44.7957f, 101.7045f)
				.setControlB(44.7957f, 84.5847f));
			shapeModel.addPoint(new PointBezier(58.3686f, 76.0032f)
				.setControlA(50.609703f, 77.6835f)
				.setControlB(58.3452f, 75.6342f));
			shapeModel.addPoint(new PointBezier(58.329903f, 74.8881f)
				.setControlA(58.3452f, 75.6342f)
				.setControlB(58.329903f, 65.0205f));
			shapeModel.addPoint(new PointBezier(76.1967f, 57.0213f)
				.setControlA(66.3291f, 57.0213f)
				.setControlB(80.046f, 57.0213f));
			shapeModel.addPoint(new PointBezier(86.526f, 60.3144f)
				.setControlA(83.6082f, 58.2435f)
				.setControlB(88.4439f, 59.3712f));
			shapeModel.addPoint(new PointBezier(92.8827f, 58.840202f)
				.setControlA(90.600296f, 58.840202f)
				.setControlB(98.1945f, 58.840202f));
			shapeModel.addPoint(new PointBezier(105.3387f, 65.9889f)
				.setControlA(102.8349f, 61.712997f)
				.setControlB(106.5699f, 65.6361f));
			shapeModel.addPoint(new PointBezier(109.214096f, 65.443504f)
				.setControlA(107.86859f, 65.443504f)
				.setControlB(116.8569f, 65.443504f));
			shapeModel.addPoint(new PointBezier(123.2541f, 79.146f)
				.setControlA(123.0705f, 71.5482f)
				.setControlB(130.1931f, 81.432f));
			shapeModel.addPoint(new PointBezier(135.2043f, 95.6664f)
				.setControlA(135.2043f, 87.962395f)
				.setControlB(135.2043f, 104.9526f));
			shapeModel.addPoint(new PointBezier(118.7622f, 113.0337f)
				.setControlA(127.9251f, 112.5387f)
				.setControlB(115.5942f, 118.952095f));
			shapeModel.addPoint(new PointBezier(102.1698f, 122.9787f)
				.setControlA(109.3527f, 122.9787f)
				.setControlB(96.7464f, 122.9787f));
			break;

		case 8:
			shapeModel = new ShapeModel(1, index);
			// These 20 anchors, the count behind the smoke table, come in pairs mirrored about x =
			// 90 apart from the two on that line. For example, 87.6339 and 92.3661 sit at the same
			// y of 123.88049 and sum to 180.
			shapeModel.addPoint(new PointBezier(90.0f, 119.3922f)
				.setControlA(90.5625f, 120.9546f)
				.setControlB(89.4366f, 120.9546f));
			shapeModel.addPoint(new PointBezier(87.6339f, 123.88049f)
				.setControlA(88.659f, 122.4693f)
				.setControlB(81.7902f, 131.9238f));
			shapeModel.addPoint(new PointBezier(62.4915f, 127.86301f)
				.setControlA(70.533905f, 133.7058f)
				.setControlB(54.448204f, 122.0193f));
			shapeModel.addPoint(new PointBezier(58.509003f, 102.7197f)
				.setControlA(52.6653f, 110.763f)
				.setControlB(59.534096f, 101.3085f));
			shapeModel.addPoint(new PointBezier(62.046906f, 99.0828f)
				.setControlA(60.733803f, 100.10159f)
				.setControlB(60.3864f, 99.030594f));
			shapeModel.addPoint(new PointBezier(57.0465f, 98.2197f)
				.setControlA(58.7061f, 98.7588f)
				.setControlB(47.592003f, 95.1471f));
			shapeModel.addPoint(new PointBezier(45.4896f, 75.538795f)
				.setControlA(42.4179f, 84.99329f)
				.setControlB(48.562202f, 66.0834f));
			shapeModel.addPoint(new PointBezier(68.1714f, 63.981903f)
				.setControlA(58.716904f, 60.9093f)
				.setControlB(69.83099f, 64.520996f));
			shapeModel.addPoint(new PointBezier(72.7245f, 66.2229f)
				.setControlA(71.3502f, 65.2887f)
				.setControlB(72.261f, 64.6272f));
			shapeModel.addPoint(new PointBezier(72.0f, 61.199997f)
				.setControlA(72.0f, 62.9451f)
				.setControlB(72.0f, 51.259506f));
			shapeModel.addPoint(new PointBezier(90.0f, 43.200005f)
				.setControlA(80.0586f, 43.200005f)
				.setControlB(99.9414f, 43.200005f));
			shapeModel.addPoint(new PointBezier(108.0f, 61.199997f)
				.setControlA(108.0f, 51.259506f)
				.setControlB(108.0f, 62.9451f));
			shapeModel.addPoint(new PointBezier(107.2755f, 66.2229f)
				.setControlA(107.739f, 64.6272f)
				.setControlB(108.650696f, 65.2887f));
			shapeModel.addPoint(new PointBezier(111.8286f, 63.981903f)
				.setControlA(110.169f, 64.520996f)
				.setControlB(121.2831f, 60.918304f));
			shapeModel.addPoint(new PointBezier(134.5095f, 75.538795f)
				.setControlA(131.4378f, 66.0843f)
				.setControlB(137.58119f, 84.9942f));
			shapeModel.addPoint(new PointBezier(122.9526f, 98.2197f)
				.setControlA(132.4071f, 95.148f)
				.setControlB(121.2939f, 98.7597f));
			shapeModel.addPoint(new PointBezier(117.952194f, 99.0828f)
				.setControlA(119.61269f, 99.030594f)
				.setControlB(119.2653f, 100.10159f));
			shapeModel.addPoint(new PointBezier(121.4901f, 102.7206f)
				.setControlA(120.222f, 101.3094f)
				.setControlB(127.3329f, 110.763f));
			shapeModel.addPoint(new PointBezier(117.5076f, 127.86301f)
				.setControlA(125.5509f, 122.0202f)
				.setControlB(109.465195f, 133.70671f));
			shapeModel.addPoint(new PointBezier(92.3661f, 123.88049f)
				.setControlA(98.2089f, 131.9238f)
				.setControlB(91.340096f, 122.4693f));
			break;

		}
		// Each call constructs a fresh model.
		return shapeModel;
	}
	
	/**
	 * Consecutive positions 0 to 9, used to select every point of presets 0 to 6 in order.
	 */
	static final int handle1 = 0;
	static final int handle2 = 1;
	static final int handle3 = 2;
	static final int handle4 = 3;
	static final int handle5 = 4;
	static final int handle6 = 5;
	static final int handle7 = 6;
	static final int handle8 = 7;
	static final int handle9 = 8;
	static final int handle10 = 9;
	
	/**
	 * Positions into preset 7's 15 points, each below 15.
	 */
	static final int lightning1 = 0;
	static final int lightning2 = 3;
	static final int lightning3 = 7;
	static final int lightning4 = 12;
	
	/**
	 * Even positions into preset 8's 20 points, each below 20.
	 */
	static final int smoke1 = 0;
	static final int smoke2 = 2;
	static final int smoke3 = 4;
	static final int smoke4 = 6;
	static final int smoke5 = 8;
	static final int smoke6 = 10;
	static final int smoke7 = 12;
	static final int smoke8 = 14;
	static final int smoke9 = 16;
	static final int smoke10 = 18;

	/**
	 * The equilateral triangle has side 90 and height 77.942 = 90·√3/2. Its apex at y 51.029 and
	 * base at y 128.971 are symmetric about 90.
	 */
	static final float triangle_basePoint_x = 90;
	static final float triangle_basePoint_y = 102.99f;

	static final float triangle1_x = 45;
	static final float triangle1_y = 128.971f;

	static final float triangle2_x = 90;
	static final float triangle2_y = 51.029f;

	static final float triangle3_x = 135;
	static final float triangle3_y = 128.971f;

	static final float rect1_x = 45;
	static final float rect1_y = 135;

	static final float rect2_x = 45;
	static final float rect2_y = 45;

	static final float rect3_x = 135;
	static final float rect3_y = 45;

	static final float rect4_x = 135;
	static final float rect4_y = 135;

	static final float rhombus1_x = 90;
	static final float rhombus1_y = 135;

	static final float rhombus2_x = 45;
	static final float rhombus2_y = 90;

	static final float rhombus3_x = 90;
	static final float rhombus3_y = 45;

	static final float rhombus4_x = 135;
	static final float rhombus4_y = 90;

	/**
	 * Anchors are the four box-side midpoints at radius 45 from (90, 90). The control offsets are
	 * 90 ± 24.85259.
	 */
	static final float circle1r_x = 90;
	static final float circle1r_y = 135;

	static final float circle1ra_x = 114.85259f;
	static final float circle1ra_y = 135;

	static final float circle1rb_x = 65.1474f;
	static final float circle1rb_y = 135;

	static final float circle2r_x = 45;
	static final float circle2r_y = 90;

	static final float circle2ra_x = 45;
	static final float circle2ra_y = 114.85259f;

	static final float circle2rb_x = 45;
	static final float circle2rb_y = 65.1474f;

	static final float circle3r_x = 90;
	static final float circle3r_y = 45;

	static final float circle3ra_x = 65.1474f;
	static final float circle3ra_y = 45;

	static final float circle3rb_x = 114.85259f;
	static final float circle3rb_y = 45;

	static final float circle4r_x = 135;
	static final float circle4r_y = 90;

	static final float circle4ra_x = 135;
	static final float circle4ra_y = 65.1474f;

	static final float circle4rb_x = 135;
	static final float circle4rb_y = 114.85259f;

	/**
	 * The top and bottom vertices lie 51.961 from center and the side vertices lie 25.98 above and
	 * below 90.
	 */
	static final float hex1_x = 90;
	static final float hex1_y = 141.961f;

	static final float hex2_x = 45;
	static final float hex2_y = 115.98f;

	static final float hex3_x = 45;
	static final float hex3_y = 64.02f;

	static final float hex4_x = 90;
	static final float hex4_y = 38.039f;

	static final float hex5_x = 135;
	static final float hex5_y = 64.02f;

	static final float hex6_x = 135;
	static final float hex6_y = 115.98f;

	static final float star_basePoint_x = 90;
	static final float star_basePoint_y = 94.518f;

	static final float star1_x = 90;
	static final float star1_y = 118.176f;

	static final float star2_x = 62.188f;
	static final float star2_y = 132.798f;

	static final float star3_x = 67.5f;
	static final float star3_y = 101.828f;

	static final float star4_x = 45;
	static final float star4_y = 79.896f;

	static final float star5_x = 76.095f;
	static final float star5_y = 75.378f;

	static final float star6_x = 90;
	static final float star6_y = 47.202f;

	static final float star7_x = 103.906f;
	static final float star7_y = 75.378f;

	static final float star8_x = 135;
	static final float star8_y = 79.896f;

	static final float star9_x = 112.5f;
	static final float star9_y = 101.828f;

	static final float star10_x = 117.812f;
	static final float star10_y = 132.798f;

	/**
	 * The left and right halves mirror about x = 90: anchor 2 at x 45 matches anchor 6 at 135, and
	 * anchor 3 at 67.5 matches anchor 5 at 112.5.
	 */
	static final float balloon1_x = 90;
	static final float balloon1_y = 126.603f;

	static final float balloon1a_x = 113.8095f;
	static final float balloon1a_y = 102.792595f;

	static final float balloon1b_x = 66.1896f;
	static final float balloon1b_y = 102.792595f;

	static final float balloon2_x = 45;
	static final float balloon2_y = 75.897f;

	static final float balloon2a_x = 45.089996f;
	static final float balloon2a_y = 100.7091f;

	static final float balloon2b_x = 45.089996f;
	static final float balloon2b_y = 63.4635f;

	static final float balloon3_x = 67.5f;
	static final float balloon3_y = 53.397003f;

	static final float balloon3a_x = 55.064697f;
	static final float balloon3a_y = 53.487f;

	static final float balloon3b_x = 79.937096f;
	static final float balloon3b_y = 53.487f;

	/**
	 * The controls coincide with the anchor, which produces the corner at the top middle.
	 */
	static final float balloon4_x = 90;
	static final float balloon4_y = 64.8f;

	static final float balloon4a_x = 90;
	static final float balloon4a_y = 64.8f;

	static final float balloon4b_x = 90;
	static final float balloon4b_y = 64.8f;

	static final float balloon5_x = 112.5f;
	static final float balloon5_y = 53.397003f;

	static final float balloon5a_x = 100.0629f;
	static final float balloon5a_y = 53.487f;

	static final float balloon5b_x = 124.937096f;
	static final float balloon5b_y = 53.487f;

	static final float balloon6_x = 135;
	static final float balloon6_y = 75.897f;

	static final float balloon6a_x = 135.09001f;
	static final float balloon6a_y = 63.4635f;

	static final float balloon6b_x = 135.09001f;
	static final float balloon6b_y = 100.7091f;
}
