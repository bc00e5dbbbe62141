/*
 * Width and height pair that computes scaled sizes keeping the aspect ratio. scaleByWidth and
 * scaleByHeight each match one side of the target and derive the other with integer division. They
 * return null unless both sizes are positive. scaleTo picks between the two results by area, and
 * returns null when both are null.
 */
package com.valrebex.api.model;

public class Size
{
	public int width;
	public int height;

	public Size(int width, int height)
	{
		this.width = width;
		this.height = height;
	}

	public String toString()
	{
		return width + " " + height;
	}

	public int getArea()
	{
		return width * height;
	}

	public Size scaleTo(Size dst, boolean clipToFit)
	{
		Size result;

		Size scaledByWidth = scaleByWidth(dst);
		Size scaledByHeight = scaleByHeight(dst);

		if (scaledByHeight == null)
		{
			result = scaledByWidth;
		}
		else if (scaledByWidth == null)
		{
			result = scaledByHeight;
		}
		else
		{
			int areaByWidth = scaledByWidth.getArea();
			int areaByHeight = scaledByHeight.getArea();
			if (clipToFit)
			{
				// Clip mode takes the larger result, which covers the target: 100x50 into 60x60
				// gives 60x30 by width and 120x60 by height, so 120x60.
				result = areaByWidth < areaByHeight ? scaledByHeight : scaledByWidth;
			}
			else
			{
				// Fit mode takes the smaller result, 60x30 in that example; with equal areas both
				// modes pick the width result.
				result = areaByWidth > areaByHeight ? scaledByHeight : scaledByWidth;
			}
		}

		return result;
	}

	public Size scaleByWidth(Size dst)
	{
		Size result = null;

		if (this.width > 0 && this.height > 0 && dst.width > 0 && dst.height > 0)
		{
			int dstHeight = (this.height * dst.width) / this.width;
			result = new Size(dst.width, dstHeight);
		}

		return result;
	}

	public Size scaleByHeight(Size dst)
	{
		Size result = null;

		if (this.width > 0 && this.height > 0 && dst.width > 0 && dst.height > 0)
		{
			int dstWidth = (this.width * dst.height) / this.height;
			result = new Size(dstWidth, dst.height);
		}

		return result;
	}
}
