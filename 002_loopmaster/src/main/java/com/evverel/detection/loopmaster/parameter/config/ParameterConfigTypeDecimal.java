package com.evverel.detection.loopmaster.parameter.config;

/**
 * A decimal parameter. The shown value is raw * a / b + c / d, followed by the unit.
 */
public class ParameterConfigTypeDecimal extends ParameterConfigType
{
	private final int a;
	private final int b;
	private final int c;
	private final int d;
	private final String unit;

	public ParameterConfigTypeDecimal(int a, int b, int c, int d, String unit)
	{
		this.a = a;
		this.b = b;
		this.c = c;
		this.d = d;
		this.unit = unit;
	}

	public int getA()
	{
		return a;
	}

	public int getB()
	{
		return b;
	}

	public int getC()
	{
		return c;
	}

	public int getD()
	{
		return d;
	}

	public String getUnit()
	{
		return unit;
	}
}
