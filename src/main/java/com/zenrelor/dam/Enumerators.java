/*
 * Declares seven sensor kinds; ordinals follow the declaration order.
 */
package com.zenrelor.dam;

public enum Enumerators
{
	eSTAccelerometer,
	eSTMagnetometer,
	eSTGyroscope,
	eSTAttitude,
	eSTGps,
	eSTGravity,
	eSTPressure
}
