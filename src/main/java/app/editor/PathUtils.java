/*
 * Static geometry helpers that turn a polygon of integer Points into an Android Path with rounded
 * corners. In toScaledPath the polygon is shrunk to leave padding, shifted by a top-left offset,
 * pulled inward by computeCornerPoints, and then passed to toRoundedPath, which replaces each
 * corner with an arc. centroid gives a centre point, and toPoints builds polygons from flat
 * coordinate lists. readStream reads a stream into text. The helpers share no state.
 */
package app.editor;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class PathUtils {

	/**
	 * Averages the vertices with integer division, so the result truncates: (0,0), (3,0) and (0,4)
	 * sum to (3,4), and dividing by 3 gives (1,1). A null or empty list gives (0,0).
	 */
	public static Point centroid(ArrayList<Point> polygon) {
		Point center = new Point(0, 0);

		if ((polygon == null) || (polygon.size() == 0)) {
			return center;

		} else {
			for (int i = 0; i < polygon.size(); i++) {
				center.x += polygon.get(i).x;
				center.y += polygon.get(i).y;
			}
			center.x /= polygon.size();
			center.y /= polygon.size();

			return center;
		}
	}

	/**
	 * The scale takes newPadding off each end of the shorter side, and the longer side shrinks by
	 * the same factor and is centred. polygon must be non-null, and captureCornerSize/20 is
	 * integer division.
	 */
	public static Path toScaledPath(ArrayList<Point> polygon,
			Point polygonCenter, Point boundsLT, int width, int height,
			int pad, int captureCornerSize, int roundedCornerSize) {
		// 边距:pad加上captureCornerSize的1/20
		int newPadding = pad + captureCornerSize / 20;
		int largerVal;
		int smallerVal;
		if (height < width) {
			largerVal = width;
			smallerVal = height;

		} else {
			smallerVal = width;
			largerVal = height;
		}

		// 缩放因子:较短边两侧各留出newPadding
		float scaledVal = (smallerVal - 2 * newPadding * 1.0f) / smallerVal;
		// 另外一个边留白除以2,为较大边应该padding的像素大小
		int seprator = (int) ((largerVal - scaledVal * largerVal) / 2f);

		// Example: width 100, height 200, pad 5 and captureCornerSize 100 give newPadding 10 and
		// scale (100-20)/100 = 0.8. seprator is then (200-160)/2 = 20, so dx is 10 and dy is 20.
		int dx, dy;
		if (height < width) {
			dx = seprator;
			dy = newPadding;

		} else {
			dx = newPadding;
			dy = seprator;
		}

		Matrix m = new Matrix();
		ArrayList<Point> newPolygon = new ArrayList<>();
		m.reset();
		m.postScale(scaledVal, scaledVal);
		m.postTranslate(dx, dy);
		for (int j = 0; j < polygon.size(); j++) {
			if (polygon.get(j) != null) {
				newPolygon.add(FloatPoint.mapPoint(polygon.get(j), m));
			}
		}

		// The centre goes through the same matrix and offset so it stays in the vertices' frame,
		// because computeCornerPoints uses it to decide which side of each edge is inside.
		Point newPolygonCenter = FloatPoint.mapPoint(polygonCenter, m);
		for (int j = 0; j < newPolygon.size(); j++) {
			if (newPolygon.get(j) != null) {
				newPolygon.get(j).offset(-boundsLT.x, -boundsLT.y);
			}
		}

		newPolygonCenter.offset(-boundsLT.x, -boundsLT.y);
		return toRoundedPath(
				computeCornerPoints(newPolygon, newPolygonCenter,
						captureCornerSize), roundedCornerSize);
	}

	/**
	 * Reads line by line with the platform default charset and appends '\n' after each line, so
	 * CRLF endings become '\n'. Returns null for a null stream or when reading throws.
	 */
	public static String readStream(InputStream is) {
		if (is == null) {
			return null;
		}
		try {
			StringBuilder sb = new StringBuilder();
			String line;
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(is));
			while ((line = reader.readLine()) != null) {
				sb.append(line).append('\n');
			}
			is.close();
			return sb.toString();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Corner data is collected first in parallel lists: two tangency points and two angles per
	 * corner, but one centre and one radius. That is why the drawing loop steps by 2 and reads the
	 * centre and radius at i/2. With cornerSize 0 the points are simply joined into a closed
	 * polygon, and that branch expects no null entries.
	 */
	public static Path toRoundedPath(ArrayList<Point> cornerPoints,
			int cornerSize) {
		Path newPath = new Path();
		ArrayList<Point> tangencyPoints = new ArrayList<Point>();
		ArrayList<FloatPoint> intersectionPoints = new ArrayList<FloatPoint>();
		ArrayList<Float> arcRadius = new ArrayList<Float>();
		ArrayList<Double> arcAngle = new ArrayList<Double>();

		if (cornerSize == 0) {
			for (int i = 0; i < cornerPoints.size(); i++) {
				if (i == 0) {
					newPath.moveTo(cornerPoints.get(i).x, cornerPoints.get(i).y);
				} else {
					newPath.lineTo(cornerPoints.get(i).x, cornerPoints.get(i).y);
				}
			}
			newPath.close();
			return newPath;

		}

		for (int i = 0; i < cornerPoints.size(); i++) {
			if (cornerPoints.get(i) != null) {
				// 沿两条相邻边从顶点各截取cornerSize的长度,得到切点T1和T2
				// 再由两切点和顶点求圆弧的圆心、半径、起始角及扫过的角度
				Point tangencyPoint1 = new Point();
				Point tangencyPoint2 = new Point();
				Point currpoint = cornerPoints.get(i);
				Point previousPoint = null;
				Point nextPoint = null;
				// Neighbours wrap around. The first corner takes the last non-null entry as its
				// previous point. The last corner, or one followed by null, takes index 0 as its
				// next point.
				if (i == 0) {
					for (int j = cornerPoints.size() - 1; j >= 0; j--) {
						if (cornerPoints.get(j) != null) {
							previousPoint = cornerPoints.get(j);
							break;
						}
					}
				} else {
					previousPoint = cornerPoints.get(i - 1);
				}

				if (i == cornerPoints.size() - 1) {
					nextPoint = cornerPoints.get(0);

				} else {
					if (cornerPoints.get(i + 1) == null) {
						nextPoint = cornerPoints.get(0);
					} else {
						nextPoint = cornerPoints.get(i + 1);
					}
				}

				// 相邻边的比较短的长度
				float shortLength = 0;
				// 相邻边1的长度,边长
				float sideLength1 = FloatPoint.distance(currpoint,
						previousPoint);
				// 相邻边2的长度,边长
				float sideLength2 = FloatPoint.distance(currpoint, nextPoint);

				if (sideLength1 < sideLength2) {
					shortLength = sideLength1; // 取长度短的作为 最短边
				} else {
					shortLength = sideLength2;

				}

				// Caps the cut at half the shorter adjacent edge, casting before dividing: a
				// shortLength of 15 gives 7. Because the parameter itself is reassigned, the
				// reduced size also applies to every later corner.
				if (cornerSize > (shortLength / 2)) {
					cornerSize = (int) shortLength / 2;
				}

				// 第一个切点
				// The trim points (where the arc meets the line from the corner
				// to the previous point)
				// 相似三角形 公式,变形后可得
				tangencyPoint1.x = (int) (currpoint.x + (previousPoint.x - currpoint.x)
						* cornerSize / sideLength1);
				// Each tangency point moves from the corner toward a neighbour by
				// cornerSize/sideLength of that edge, truncated to int. For a corner at (0,0) with
				// previous (100,0), next (0,50) and cornerSize 10, T1 is (10,0) and T2 is (0,10).
				tangencyPoint1.y = (int) (currpoint.y + (previousPoint.y - currpoint.y)
						* cornerSize / sideLength1);
				// 第二个切点
				tangencyPoint2.x = (int) (currpoint.x + (nextPoint.x - currpoint.x)
						* cornerSize / sideLength2);
				tangencyPoint2.y = (int) (currpoint.y + (nextPoint.y - currpoint.y)
						* cornerSize / sideLength2);

				// 两交点直线交叉点
				FloatPoint trim1Intersection = FloatPoint
						.intersection((new FloatPoint(tangencyPoint2)),
								(new FloatPoint(tangencyPoint1)),
								(new FloatPoint(currpoint)));

				// 圆弧半径,交点到切线点的距离
				float radius = FloatPoint.distance(trim1Intersection,
						new FloatPoint(tangencyPoint1));

				// 转角,由圆心到对应切线点的斜率,变换成角度
				double trim1Angle = FloatPoint.angle(
						new FloatPoint(trim1Intersection.x + 1,
								trim1Intersection.y), new FloatPoint(
								tangencyPoint1), trim1Intersection);
				// 转角,由T1到T2,所对应圆心的角的大小
				double trim2Angle = FloatPoint.angle(new FloatPoint(
						tangencyPoint1), new FloatPoint(tangencyPoint2),
						trim1Intersection);

				// Trim Point
				tangencyPoints.add(tangencyPoint1);
				// The point from FloatPoint.intersection becomes the centre of the arc's oval, and
				// its distance to T1 becomes the radius. The first angle is taken against a point
				// one unit right of that centre, which gives the start angle arcTo expects; the
				// second angle is the sweep from T1 to T2.
				tangencyPoints.add(tangencyPoint2);
				// Center Point for Arc
				intersectionPoints.add(trim1Intersection);
				// Radius for Arc
				arcRadius.add(radius);
				// Angle for Arc
				arcAngle.add(trim1Angle);
				arcAngle.add(trim2Angle);

			}
			newPath.moveTo(tangencyPoints.get(0).x, tangencyPoints.get(0).y);
		} // End For
		// This arcTo form draws a straight line from the current point to the arc's start. That
		// implicit line supplies the edge from one corner's T2 to the next corner's T1.
		for (int i = 0; i < arcAngle.size(); i += 2) {
			RectF oval = new RectF(
					intersectionPoints.get(i / 2).x - arcRadius.get(i / 2),
					intersectionPoints.get(i / 2).y - arcRadius.get(i / 2),
					intersectionPoints.get(i / 2).x + arcRadius.get(i / 2),
					intersectionPoints.get(i / 2).y + arcRadius.get(i / 2));
			newPath.arcTo(oval, Float.valueOf(arcAngle.get(i).toString())
					.floatValue(), Float.valueOf(
					arcAngle.get(i + 1).toString()).floatValue());
			newPath.lineTo(tangencyPoints.get(i + 1).x,
					tangencyPoints.get(i + 1).y);

		}
		// Returns to the first T1 so the last edge is drawn before close().
		newPath.lineTo(tangencyPoints.get(0).x, tangencyPoints.get(0).y);
		newPath.close();
		return newPath;
	}

	/**
	 * Moves each vertex inward by shifting both adjacent edges cornerSize/2 toward shapeCenter and
	 * taking where the shifted lines cross. The result has one point per non-null vertex, in that
	 * order.
	 */
	public static ArrayList<Point> computeCornerPoints(ArrayList<Point> shape,
			Point shapeCenter, int cornerSize) {
		// 将每个顶点的两条相邻边向中心点一侧平移cornerSize/2,
		// 两条平移后直线的交点即为新的顶点
		ArrayList<Point> cornerPoints = new ArrayList<Point>();

		for (int i = 0; i < shape.size(); i++) {
			if (shape.get(i) != null) {
				Point p1 = null; // previous point
				Point p2 = shape.get(i); // curr point
				Point p3 = null; // next point
				if (i == 0) {
					for (int j = shape.size() - 1; j >= 0; j--) {
						if (shape.get(j) != null) {
							p1 = shape.get(j);
							break;
						}
					}
				} else {
					p1 = shape.get(i - 1);
				}

				if (i == shape.size() - 1) {
					p3 = shape.get(0);
				} else {
					if (shape.get(i + 1) == null) {
						p3 = shape.get(0);
					} else {
						p3 = shape.get(i + 1);
					}
				}
				// Each edge is written as x/(p1.x-p2.x) + y/(p2.y-p1.y) + C = 0 through p2. On an
				// axis-parallel edge a denominator is zero and a coefficient becomes infinite, so
				// the branches below handle equal x or equal y directly.
				double d = (cornerSize / 2);

				// 两条相邻边的直线方程系数(A*x + B*y + C = 0)
				float A1 = 1f / (p1.x - p2.x);
				float B1 = 1f / (p2.y - p1.y);
				float C1 = (p2.y * 1f / (p1.y - p2.y) - p2.x * 1f
						/ (p1.x - p2.x));

				float A2 = 1f / (p3.x - p2.x);
				float B2 = 1f / (p2.y - p3.y);
				float C2 = (p2.y * 1f / (p3.y - p2.y) - p2.x * 1f
						/ (p3.x - p2.x));

				// 中心点位于边的哪一侧
				double distance1 = MathUtils.sign((shapeCenter.x * A1
						+ shapeCenter.y * B1 + C1));
				// Shifting Ax+By+C=0 by a distance d changes its value by d*sqrt(A²+B²). The sign
				// of the centre's value points that shift toward the centre, and offset = t - C
				// leaves the shifted line in the form Ax+By = offset.
				double t1 = d * Math.sqrt(A1 * A1 + B1 * B1) * distance1;

				double distance2 = MathUtils.sign((shapeCenter.x * A2
						+ shapeCenter.y * B2 + C2));
				double t2 = d * Math.sqrt(A2 * A2 + B2 * B2) * distance2;

				// 平移后的两条边: A1*x + B1*y = offset1, A2*x + B2*y = offset2
				float offset1 = (float) t1 - C1;
				float offset2 = (float) t2 - C2;

				float x, y;
				// Axis-parallel edges are shifted by ±cornerSize/2 toward the neighbouring vertex.
				// For p1 (0,100), p2 (0,0), p3 (100,0) and cornerSize 20, this gives (10,10).
				if (p1.x == p2.x) {
					// vertical sides
					if (p3.x > p2.x) {
						x = p2.x + cornerSize / 2;
					} else {
						x = p2.x - cornerSize / 2;
					}

					if (p2.y == p3.y) {
						if (p1.y < p2.y) {
							y = p2.y - cornerSize / 2;
						} else {
							y = p2.y + cornerSize / 2;
						}
					} else {
						y = (offset2 - A2 * x) / B2;
					}
				} else {
					if (p2.y == p1.y) { // horizontal sides1
						if (p3.y < p2.y) {
							y = p2.y - cornerSize / 2;
						} else {
							y = p2.y + cornerSize / 2;
						}
						if (p3.x == p2.x) {
							if (p1.x > p2.x) {
								x = p2.x + cornerSize / 2;
							} else {
								x = p2.x - cornerSize / 2;
							}
						} else {
							x = (offset2 - B2 * y) / A2;
						}
					} else if (p3.x == p2.x) {// horizontal sides2
						if (p1.x > p2.x) {
							x = p2.x + cornerSize / 2;
						} else {
							x = p2.x - cornerSize / 2;
						}
						y = (offset1 - A1 * x) / B1;
					} else {// slope
						if (p2.y == p3.y) {
							if (p1.y < p2.y) {
								y = p2.y - cornerSize / 2;
							} else {
								y = p2.y + cornerSize / 2;
							}
						} else {
							// Eliminating x from A1x+B1y=offset1 and A2x+B2y=offset2 gives this y;
							// x then follows from the first line.
							y = (offset2 / A2 - offset1 / A1)
									/ (B2 / A2 - B1 / A1);
						}
						x = (offset1 - B1 * y) / A1;
					}
				}
				cornerPoints.add(new Point((int) x, (int) y));
			}
		} // End For
		return cornerPoints;
	}

	/**
	 * Pairs a flat x,y list; an odd trailing value is dropped, so [1,2,3,4,5] gives (1,2) and
	 * (3,4). A null list gives an empty list.
	 */
	public static ArrayList<Point> toPoints(ArrayList<Integer> in) {
		if (in == null) {
			return new ArrayList<Point>();
		}
		int len = in.size() / 2;
		ArrayList<Point> res = new ArrayList<Point>();
		for (int i = 0; i < len; i++) {
			res.add(new Point(in.get(i * 2), in.get(i * 2 + 1)));
		}
		return res;
	}

}
