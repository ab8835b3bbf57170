/*
 * Decodes one route instruction from a sequential ByteBuffer and exposes its header values plus a
 * list of optional details, each a text and an icon. deserialize reads a fixed header of a short
 * flag word, two ints, a double and an int. It then reads one string-plus-icon record for each
 * detail flag that is set, in the fixed order lane, turn, follow road, signpost, traffic. The has*
 * methods answer from that same flag word and getDetail from the detail list, so the two agree for
 * objects built by deserialize.
 */
package com.zenrelor.maps5.navigation;

import com.zenrelor.maps5.logging.R66Log;
import com.zenrelor.maps5.map.data.R66Icon;
import com.zenrelor.maps5.util.ByteBufferUtils;

import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.Vector;

public final class R66RouteInstruction {

	/**
	 * Each constant carries its own bit, and the flag word is masked with these bits. A new option
	 * therefore needs a distinct power of two and, if it carries a detail, a matching read step
	 * placed at its position in the stream.
	 */
	enum TRouteInstructionOpts {
		//
		// Values are used as bit flags.
		// Java enum ordinal() position is NOT used
		//
		kHasRouteSummary(0x0001), // route summary is a unique flag - not used in item details
		kHasLaneInfo(0x0002),
		kHasTurnInfo(0x0004),
		kHasFollowRoadInfo(0x0008),
		kHasSignpostInfo(0x0010),
		kHasTrafficInfo(0x0020);
		
		
		TRouteInstructionOpts(int flag) { this.flag = flag; }
		public final int flag;
	}
	
	/**
	 * Bit set read from the leading short of the stream; it decides which detail records follow
	 * the header and what the has* methods report.
	 */
	private int flags;
	private int indexInSegmentList;
	private int indexInInstructionsList;
	private double traveledDistance;
	private int traveledTime;
	/**
	 * Details in stream order; stays null if reading fails before the header is complete, which is
	 * why getDetail checks for null.
	 */
	private Vector<R66RouteInstructionDetail> details;
	
	/**
	 * Pairs one option type with its text and icon, with a back reference to the instruction that
	 * owns it.
	 */
	public static final class R66RouteInstructionDetail {

		R66RouteInstructionDetail(R66RouteInstruction parent, TRouteInstructionOpts type_, String text_, R66Icon icon_) {
			parentInstruction = parent;
			type = type_;
			text = text_;
			icon = icon_;
		}
		
		public final R66RouteInstruction parentInstruction;
		public final TRouteInstructionOpts type;
		public final String text;
		public final R66Icon icon;
	}
	
	/**
	 * Reads 2+4+4+8+4 = 22 header bytes and advances the buffer past everything it consumes. For
	 * example, flags 0x0024 sets kHasTurnInfo (0x0004) and kHasTrafficInfo (0x0020), so two
	 * records are read, turn first, then traffic. Any Throwable is logged and the partly filled
	 * instance is still returned, so a truncated read cannot be told from a complete one by the
	 * return value.
	 */
	public static final R66RouteInstruction deserialize(ByteBuffer buffer) {
		R66RouteInstruction instruction = null;
		try {
			instruction = new R66RouteInstruction();
			instruction.flags = buffer.getShort();
			instruction.indexInSegmentList = buffer.getInt();
			instruction.indexInInstructionsList = buffer.getInt();
			instruction.traveledDistance = buffer.getDouble();
			instruction.traveledTime = buffer.getInt();
			
			// the details, one per set flag
			instruction.details = new Vector<R66RouteInstructionDetail>();
			
			// The five checks must stay in this order because each record starts where the
			// previous one ended; reordering them would misalign every later read.
			if ( (instruction.flags & TRouteInstructionOpts.kHasLaneInfo.flag) != 0L ) {
				
				// add lane instruction
				String text = ByteBufferUtils.readString(buffer);
				
				R66Icon icon = new R66Icon();
				icon.readFromBuffer(buffer, 0);
				instruction.details.add(new R66RouteInstructionDetail(instruction, TRouteInstructionOpts.kHasLaneInfo, text, icon));
			}
			
			if ( (instruction.flags & TRouteInstructionOpts.kHasTurnInfo.flag) != 0L ) {
				
				// add turn instruction
				String text = ByteBufferUtils.readString(buffer);
				
				R66Icon icon = new R66Icon();
				icon.readFromBuffer(buffer, 0);
				instruction.details.add(new R66RouteInstructionDetail(instruction, TRouteInstructionOpts.kHasTurnInfo, text, icon));
			}
			
			if ( (instruction.flags & TRouteInstructionOpts.kHasFollowRoadInfo.flag) != 0L ) {
				
				// add follow road instruction
				String text = ByteBufferUtils.readString(buffer);
				
				R66Icon icon = new R66Icon();
				icon.readFromBuffer(buffer, 0);
				instruction.details.add(new R66RouteInstructionDetail(instruction, TRouteInstructionOpts.kHasFollowRoadInfo, text, icon));
			}

			if ( (instruction.flags & TRouteInstructionOpts.kHasSignpostInfo.flag) != 0L ) {
				
				// add signpost instruction
				String text = ByteBufferUtils.readString(buffer);

				R66Icon icon = new R66Icon();
				icon.readFromBuffer(buffer, 0);
				instruction.details.add(new R66RouteInstructionDetail(instruction, TRouteInstructionOpts.kHasSignpostInfo, text, icon));
			}
			
			if ( (instruction.flags & TRouteInstructionOpts.kHasTrafficInfo.flag) != 0L ) {
				
				// add traffic instruction
				String text = ByteBufferUtils.readString(buffer);
				
				R66Icon icon = new R66Icon();
				icon.readFromBuffer(buffer, 0);
				instruction.details.add(new R66RouteInstructionDetail(instruction, TRouteInstructionOpts.kHasTrafficInfo, text, icon));
			}
		} catch (Throwable t) {
			R66Log.error(R66RouteInstruction.class, "R66RouteInstruction.deserialize() - Error while deserializing route instruction.");
		}
		return instruction;
	}
	
	public int getIndexInSegmentList() {
		return indexInSegmentList;
	}

	public int getIndexInInstructionsList() {
		return indexInInstructionsList;
	}

	public double getTraveledDistance() {
		return traveledDistance;
	}

	public int getTraveledTime() {
		return traveledTime;
	}
	
	public final boolean hasLaneInfo() {
		return (flags & TRouteInstructionOpts.kHasLaneInfo.flag) != 0L; 
	}
	
	public final boolean hasTurnInfo() {
		return (flags & TRouteInstructionOpts.kHasTurnInfo.flag) != 0L; 
	}

	public final boolean hasFollowRoadInfo() {
		return (flags & TRouteInstructionOpts.kHasFollowRoadInfo.flag) != 0L; 
	}
	
	public final boolean hasSignpostInfo() {
		return (flags & TRouteInstructionOpts.kHasSignpostInfo.flag) != 0L; 
	}

	public final boolean hasTrafficInfo() {
		return (flags & TRouteInstructionOpts.kHasTrafficInfo.flag) != 0L; 
	}
	
	public Vector<R66RouteInstructionDetail> getDetails() {
		return details;
	}
	
	/**
	 * Linear search that returns the first detail whose type matches, or null when the list is
	 * missing, empty or holds no such type. Because deserialize adds at most one detail per type,
	 * the first match is the only one.
	 */
	public final R66RouteInstructionDetail getDetail(TRouteInstructionOpts type) {
		if (details == null || details.size() == 0)
			return null;
		
		R66RouteInstructionDetail detail = null;
		Iterator<R66RouteInstructionDetail> it = details.iterator();
		while (it.hasNext()) {
			detail = it.next();
			if (detail.type == type) {
				return detail;
			}
		}
		return null;
	}

}
