package com.zenrelor.maps5.navigation;

import java.nio.ByteBuffer;
import java.util.Vector;

/**
 * The engine's description of the active route: a 4-byte count, then that many instructions in
 * R66RouteInstruction's layout.
 */
public class R66RouteDescription
{
	private final Vector<R66RouteInstruction> instructions = new Vector<R66RouteInstruction>();

	public static R66RouteDescription deserialize(ByteBuffer buffer)
	{
		R66RouteDescription description = new R66RouteDescription();
		int count = buffer.getInt();
		for (int i = 0; i < count; i++)
			description.instructions.add(R66RouteInstruction.deserialize(buffer));
		return description;
	}

	public Vector<R66RouteInstruction> getInstructions()
	{
		return instructions;
	}
}
