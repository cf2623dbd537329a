/*
 * Builds an axis-aligned box from a flat array of xyz triples by growing the min and max corners
 * point by point, and tests a ray segment against it. empty resets the corners to inverted
 * infinities so that the first add sets both. rayIntersect then works on whatever box the adds
 * produced.
 */
package xjsj.leanmeettwo.obj;

import xjsj.leanmeettwo.math.Vector3f;

public class OBB
{
	
	public Vector3f min;
	public Vector3f max;
	
	public OBB(float[] positions)
	{
		min = new Vector3f();
		max = new Vector3f();
		
		empty();
		// Steps by three; an empty array leaves min at +infinity and max at -infinity.
		for(int i = 0; i < positions.length; i += 3)
		{
			add(positions[i], positions[i + 1], positions[i + 2]);
		}
	}
	
	public void empty()
	{
		min.x = min.y = min.z = Float.POSITIVE_INFINITY;
		max.x = max.y = max.z = Float.NEGATIVE_INFINITY;
	}
	
	public void add(float x, float y, float z)
	{
		if (x < min.x) min.x = x;
		if (x > max.x) max.x = x;
		if (y < min.y) min.y = y;
		if (y > max.y) max.y = y;
		if (z < min.z) min.z = z;
		if (z > max.z) max.z = z;
	}
	
	//start为射线起点, direction为射线向量(end未使用), 若相交返回交点在射线向量上的参数值, 否则返回正无穷
	public float rayIntersect(Vector3f start, Vector3f end, Vector3f direction)
	{
		// Direction is a segment, not a unit vector: a plane farther than one direction length is
		// rejected, so a hit returns t from 0 to 1. E.g. box (0,0,0)-(1,1,1), start (-1,0.5,0.5),
		// direction (4,0,0): xt = 1/4 and yt = zt = -1, so fet = 0.25 on the x face; y and z lie
		// inside, and 0.25 is returned.
		float xt, yt, zt;
		
		//起点在某轴范围内时该轴参数记为-1
		if (start.x < min.x)
		{
			//与左平面判断
			xt = min.x - start.x;
			// This test also rejects any direction.x at or below zero, since xt is positive here,
			// so the division below never divides by zero.
			if (xt > direction.x)
			{
				return Float.POSITIVE_INFINITY;
			}
			xt = xt / direction.x;
		}
		else if (start.x > max.x)
		{
			//与右平面判断
			xt = max.x - start.x;
			if (xt < direction.x)
			{
				return Float.POSITIVE_INFINITY;
			}
			xt = xt / direction.x;
		}
		else
		{
			xt = -1;
		}
		
		if (start.y < min.y)
		{
			//与下平面判断
			yt = min.y - start.y;
			if (yt > direction.y)
			{
				return Float.POSITIVE_INFINITY;
			}
			yt = yt / direction.y;
		}
		else if (start.y > max.y)
		{
			//与上平面判断
			yt = max.y - start.y;
			if (yt < direction.y)
			{
				return Float.POSITIVE_INFINITY;
			}
			yt = yt / direction.y;
		}
		else
		{
			yt = -1;
		}
		
		if (start.z < min.z)
		{
			//与后平面判断
			zt = min.z - start.z;
			if (zt > direction.z)
			{
				return Float.POSITIVE_INFINITY;
			}
			zt = zt / direction.z;
		}
		else if (start.z > max.z)
		{
			//与前平面判断
			zt = max.z - start.z;
			if (zt < direction.z)
			{
				return Float.POSITIVE_INFINITY;
			}
			zt = zt / direction.z;
		}
		else
		{
			zt = -1;
		}
		
		//取最远的平面
		float fet = xt;
		int fet_face_id = 0;
		if (yt > fet)
		{
			fet = yt;
			fet_face_id = 1;
		}
		if (zt > fet)
		{
			fet = zt;
			fet_face_id = 2;
		}
		
		//验证最远的交点是否在包围盒的范围内
		if (fet_face_id == 0)
		{
			float y = start.y + direction.y * fet;
			float z = start.z + direction.z * fet;
			if (y < min.y || y > max.y || z < min.z || z > max.z)
			{
				return Float.POSITIVE_INFINITY;
			}
		}
		else if (fet_face_id == 1)
		{
			float x = start.x + direction.x * fet;
			float z = start.z + direction.z * fet;
			if (x < min.x || x > max.x || z < min.z || z > max.z)
			{
				return Float.POSITIVE_INFINITY;
			}
		}
		else if (fet_face_id == 2)
		{
			float x = start.x + direction.x * fet;
			float y = start.y + direction.y * fet;
			if (x < min.x || x > max.x || y < min.y || y > max.y)
			{
				return Float.POSITIVE_INFINITY;
			}
		}
		
		return fet;
	}
}
