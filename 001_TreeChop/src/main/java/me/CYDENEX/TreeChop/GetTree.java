/*
 * Groups log materials into sets that count as one tree and flood-fills from a broken block to
 * collect the connected blocks. initM must run before any search, because it fills materials and
 * leaves, and every search looks up the start block's type in materials. The mode picks the
 * grouping: 0 or any other unlisted value keeps only the same material, 1 joins a wood type's log
 * and wood forms but keeps stripped forms in their own group, 2 joins all four, and 3 joins every
 * log. getTree runs three passes: a horizontal cut layer, an upward trunk capped at maxB, and a
 * downward root capped at maxB. isTree walks upward and answers whether non-persistent leaves are
 * reached before persistent ones.
 */
package me.CYDENEX.TreeChop;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.Tag;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;

public class GetTree {
	/**
	 * Block cap for the upward and downward passes of getTree, refreshed on every initM call.
	 */
	private static int maxB;
	private static int getLogsMode=3;
	/**
	 * Each log material maps to the shared set of materials treated as the same tree; members of
	 * one group point to the same EnumSet instance.
	 */
	private static EnumMap<Material, EnumSet<Material>> materials;
	static EnumSet<Material> leaves;
	
	private static final String[] SUFFIXES = { 
			"_LOG",
			"_WOOD",
			"_STEM",
			"_HYPHAE"
		};
	
	public static void initM(int getTreeLogsMode, int maxBlocks) {
		GetTree.maxB = maxBlocks;
		
		// The map is only rebuilt when the mode changes or has never been built, but maxB above is
		// updated every time.
		if(GetTree.getLogsMode == getTreeLogsMode && materials != null){
			return;
		}
		GetTree.getLogsMode=getTreeLogsMode;
		materials = new EnumMap<Material, EnumSet<Material>>(Material.class);
		Material mat;
		EnumSet<Material> set;
		for(Iterator<Material> iterator=Tag.LOGS.getValues().iterator();iterator.hasNext();) {
			mat=iterator.next();
			// Skips materials already placed by an earlier member of their group, so each group is
			// built once.
			if(materials.containsKey(mat)) continue;
			switch (getLogsMode) {
			case 1: //nath
		        // Example: DARK_OAK_LOG gives DARK_OAK, so the group holds DARK_OAK_LOG or
		        // DARK_OAK_STEM, plus DARK_OAK_WOOD or DARK_OAK_HYPHAE, whichever exist.
		        String type=getWoodType(mat);
				Set<Material> tSet = new HashSet<>();
				tryAdd(tSet,type+"_LOG",type+"_STEM");
				tryAdd(tSet,type+"_WOOD",type+"_HYPHAE");
				// With no unstripped match the continue also skips the stripped group for this
				// type.
				if(tSet.isEmpty()){continue;}
				set=EnumSet.copyOf(tSet);
				for(Material m:set) {
					materials.put(m, set);
				}
				tSet=new HashSet<Material>();
				tryAdd(tSet, "STRIPPED_"+type+"_LOG", "STRIPPED_"+type+"_STEM");
				tryAdd(tSet, "STRIPPED_"+type+"_WOOD", "STRIPPED_"+type+"_HYPHAE");
				if(tSet.isEmpty()){continue;}
				set=EnumSet.copyOf(tSet);
				for(Material m:set) {
					materials.put(m, set);
				}
				break;

			case 2: //Natha+snatha
				type=getWoodType(mat);
				tSet = new HashSet<>();
				tryAdd(tSet,type+"_LOG",type+"_STEM");
				tryAdd(tSet,type+"_WOOD",type+"_HYPHAE");
				tryAdd(tSet, "STRIPPED_"+type+"_LOG", "STRIPPED_"+type+"_STEM");
				tryAdd(tSet, "STRIPPED_"+type+"_WOOD", "STRIPPED_"+type+"_HYPHAE");
				if(tSet.isEmpty()){continue;}
				set=EnumSet.copyOf(tSet);
				for(Material m:set) {
					materials.put(m, set);
				}
				
				break;
			case 3: // Everything

				tSet=Tag.LOGS.getValues();
				if(tSet.isEmpty()){continue;}
				EnumSet<Material> set2=EnumSet.copyOf(tSet);
				for(Material tMat : tSet) {
					materials.put(tMat, set2);
				}
				break;

			default: // 0 Only same
				set=EnumSet.of(mat);
				materials.put(mat, set);
				break;
			}
				
		}
		leaves();
	}	
        /**
         * 
         * @param material
         * @return String the wood type in upper case
         */
        private static String getWoodType(Material material) {
        	//tries, by checking if it ends with any of the suffixes listed above
        	//to retrieve from any material given its wood type, if it is any kind of log
        	//or wood. For example, if a dark oak log is given, this method will return "DARK_OAK"
        	//Will also work for the stripped version of the logs.
        	//If no suffix was found, this will simply return the input.
                String name = material.name();
                if (name.startsWith("STRIPPED_")) {
                        name = name.substring("STRIPPED_".length());
                }
                for (String suf : SUFFIXES) {
                        if (name.endsWith(suf)) {
                                return name.substring(0, name.length() - suf.length());
                        }
                }
                return name;
        }
		/**
		 * Adds matName if such a material exists, otherwise altName; returns false and leaves the
		 * set unchanged when neither exists.
		 */
		private static boolean tryAdd(Set<Material> set ,String matName,String altName) {
			Material m=Material.getMaterial(matName);
			if(m==null){ m=Material.getMaterial(altName);if(m==null)return false;}
			set.add(m);
			return true;
		}
    /**
     * Copies the leaves tag and adds the two wart blocks so nether fungi count as leaves; with an
     * empty tag, leaves keeps its earlier value.
     */
    private static void leaves() {
		Set<Material>tLeaves = Tag.LEAVES.getValues();	
		if(!tLeaves.isEmpty()) {
			leaves=EnumSet.copyOf(tLeaves);
			leaves.add(Material.NETHER_WART_BLOCK);
			leaves.add(Material.WARPED_WART_BLOCK);
		}
    }
    
    /**
     * Cuts at the first "_LOG" or "_WOOD" anywhere in the name rather than only at the end, e.g.
     * STRIPPED_OAK_WOOD gives OAK; the 9 is the length of "STRIPPED_".
     */
    private static String getWoodTypeSimple(Material material) {
            String name = material.name();
            if (name.startsWith("STRIPPED_")) {
                    name = name.substring(9);
            }
            int i = name.indexOf("_LOG");
            if(i==-1)i=name.indexOf("_WOOD");
            return i==-1?name:name.substring(0, i);
    }
	
    
	/**
	 * Only the eight horizontal directions, diagonals included; vertical growth is handled by the
	 * separate up and down passes.
	 */
	private final static BlockFace[] faces = { BlockFace.NORTH, BlockFace.EAST, BlockFace.SOUTH, BlockFace.WEST, BlockFace.NORTH_EAST, BlockFace.NORTH_WEST, BlockFace.SOUTH_EAST, BlockFace.SOUTH_WEST };

	/**
	 * The start block's type must be a key in materials, otherwise sBlock is null.
	 */
	public static Tree getTree(Block startBlock){ //melhorar / limpar
		EnumSet<Material> sBlock = materials.get(startBlock.getType());
		Set<Block> root = new HashSet<>();
		Set<Block> chop = new HashSet<>();
		Set<Block> logs = new HashSet<>();
		Deque<Block> stack = new ArrayDeque<>(64);
		//Chop
		stack.push(startBlock);
		logs.add(startBlock);
		chop.add(startBlock);
		Block current,relative,startUp,startDown;
		// Depth-first fill over horizontal neighbours of the same group on the start block's
		// layer; this pass has no size cap.
		while (!stack.isEmpty()) { //CHOP
			current = stack.pop();
			for(BlockFace face : faces) {
				relative = current.getRelative(face);
				if(chop.contains(relative))continue;
				if(sBlock.contains(relative.getType())) {
					chop.add(relative);
					stack.push(relative);
				}
			}
		}
		startUp=startBlock.getRelative(BlockFace.UP);
		stack.push(startUp);
		if(sBlock.contains(startUp.getType()))logs.add(startUp); 
		// logs already holds the start block, so with maxB 10 at most nine more blocks are added
		// before the cap ends the pass.
		while (!stack.isEmpty() && logs.size()<maxB) { //UP
			current = stack.pop();
			relative=current.getRelative(BlockFace.UP);
			if(sBlock.contains(relative.getType())) {
				logs.add(relative);
				stack.offer(relative);
			}else if(sBlock.contains(current.getType()))
				stack.offer(relative);
			
			// Neighbours are checked even when current is not a log, so a branch beside a gap is
			// still found.
			for(BlockFace face : faces) {
				relative = current.getRelative(face);
				if(logs.contains(relative))continue;
				if(sBlock.contains(relative.getType())) {
					logs.add(relative);
					// A horizontal log goes to the head of the deque and is popped next, while the
					// block above it goes to the tail.
					stack.offerFirst(relative);
					
					relative=relative.getRelative(BlockFace.UP);
					stack.offer(relative);
					if(sBlock.contains(relative.getType()))
						logs.add(relative);
					
				}
			}
		}

		startDown=startBlock.getRelative(BlockFace.DOWN);
		stack.push(startDown);
		if(sBlock.contains(startDown.getType())) root.add(startDown);

			// Mirrors the upward pass with DOWN, filling root and stopping once root reaches maxB.
			while (!stack.isEmpty()  && root.size()<maxB) { //DOWN
				current = stack.pop();
				relative=current.getRelative(BlockFace.DOWN);
				if(sBlock.contains(relative.getType())) {
					root.add(relative);
					stack.offer(relative);
				}else if(sBlock.contains(current.getType())) {
					stack.offer(relative);
				}
				
				for(BlockFace face : faces) {
					relative = current.getRelative(face);
					if(root.contains(relative))continue;
					if(sBlock.contains(relative.getType())) {
						root.add(relative);
						stack.offerFirst(relative);
						
						relative=relative.getRelative(BlockFace.DOWN);
						stack.offer(relative);
						if(sBlock.contains(relative.getType()))
							root.add(relative);
					}
				}
			}
			// The cut layer is merged into logs, while root stays separate.
			logs.addAll(chop);
			return new Tree(root,chop,logs);
		}
	

	/**
	 * Same fill as the first pass of getTree, returned alone.
	 */
	public static Set<Block> getChop(Block startBlock){ //melhorar / limpar
		EnumSet<Material> sBlock = materials.get(startBlock.getType());
		Set<Block> chop = new HashSet<>();
		Deque<Block> stack = new ArrayDeque<>();
		//Chop
		stack.push(startBlock);
		chop.add(startBlock);
		Block current,relative;
		while (!stack.isEmpty()) { //CHOP
			current = stack.pop();
			for(BlockFace face : faces) {
				relative = current.getRelative(face);
				if(chop.contains(relative))continue;
				if(sBlock.contains(relative.getType())) {
					chop.add(relative);
					stack.push(relative);
				}
			}
		}
		return chop;
	}
	/**
	 * Same downward walk as in getTree but with no maxB cap; vertical successors go to the head of
	 * the deque and horizontal ones to the tail.
	 */
	public static Set<Block> getRoot(Block startBlock){ //melhorar / limpar
		EnumSet<Material> sBlock = materials.get(startBlock.getType());
		Set<Block> root = new HashSet<>();
		Deque<Block> stack = new ArrayDeque<>();
		Block current,relative,startDown;
		startDown=startBlock.getRelative(BlockFace.DOWN);
		stack.push(startDown);
		if(sBlock.contains(startDown.getType())) root.add(startDown);

			while (!stack.isEmpty()) { //DOWN
				current = stack.pop();
				relative=current.getRelative(BlockFace.DOWN);
				if(sBlock.contains(relative.getType())) {
					root.add(relative);
					stack.offerFirst(relative);
				}else if(sBlock.contains(current.getType())) {
					stack.offerFirst(relative);
				}
				
				for(BlockFace face : faces) {
					relative = current.getRelative(face);
					if(root.contains(relative))continue;
					if(sBlock.contains(relative.getType())) {
						root.add(relative);
						stack.offer(relative);

						relative=relative.getRelative(BlockFace.DOWN);
						stack.offer(relative);
						if(sBlock.contains(relative.getType()))
							root.add(relative);
						
					}
				}
			}
			return root;
	}

	
	/**
	 * Returns true at the first leaf whose block data lacks persistent=true, false at the first
	 * leaf that has it, and false if the walk runs out without meeting leaves.
	 */
	public static boolean isTree(Block block){
		//Necesita limpieza.
		EnumSet<Material> sBlock = materials.get(block.getType());
		Set<Block> logs = new HashSet<>();
		Deque<Block> stack = new ArrayDeque<>();
		Block current,relative,startUp;
			startUp=block.getRelative(BlockFace.UP);
			stack.push(startUp);
			// A leaf directly above decides the answer at once, before any walking.
			if(sBlock.contains(startUp.getType())){logs.add(startUp);}
			else if (leaves.contains(startUp.getType())){
				if(startUp.getBlockData().getAsString().contains("persistent=true")){
					return false;
				}else {
					return true;
				}
			}

			while (!stack.isEmpty()) { //UP
				current = stack.pop();
				relative=current.getRelative(BlockFace.UP);
				if(sBlock.contains(relative.getType())) {
					logs.add(relative);
					stack.offerFirst(relative);
				}else { 
					if (leaves.contains(relative.getType())){
						if(relative.getBlockData().getAsString().contains("persistent=true")){
							return false;
						}else {
							return true;
						}
					}
					if(sBlock.contains(current.getType())) {
						stack.offerFirst(relative);
					}
				}
				
				for(BlockFace face : faces) {
					relative = current.getRelative(face);
					if(logs.contains(relative))continue;
					// Every neighbour is marked visited here, log or not, so each is examined only
					// once.
					logs.add(relative);
					if(sBlock.contains(relative.getType())) {
						stack.offer(relative);
						
						relative=relative.getRelative(BlockFace.UP);
						stack.offer(relative);
						if(sBlock.contains(relative.getType()))
							logs.add(relative);
						else if (leaves.contains(relative.getType())){
							if(relative.getBlockData().getAsString().contains("persistent=true")){
								return false;
							}else {
								return true;
							}
						}
					}else if (leaves.contains(relative.getType())){
						if(relative.getBlockData().getAsString().contains("persistent=true")){
							return false;
						}else {
							return true;
						}
					}
					
				}
			}
			return false;
	}


	/**
	 * Same walk as isTree, but it logs the material set and replaces visited blocks in the world
	 * with coloured wool or glass to show the path.
	 */
	public static boolean isTreeDebug(Block block){
		//Necesita limpieza.
		EnumSet<Material> sBlock = materials.get(block.getType());
		log(""+sBlock);
		Set<Block> logs = new HashSet<>();
		Deque<Block> stack = new ArrayDeque<>();
		Block current,relative,startUp;
			startUp=block.getRelative(BlockFace.UP);
			stack.push(startUp);
			if (leaves.contains(startUp.getType())){
				if(startUp.getBlockData().getAsString().contains("persistent=true")){
					return false;
				}else {
					startUp.setType(Material.GREEN_WOOL);
					return true;
				}
			}
			if(sBlock.contains(startUp.getType())){logs.add(startUp);startUp.setType(Material.BROWN_WOOL);}

			while (!stack.isEmpty()) { //UP
				current = stack.pop();
				relative=current.getRelative(BlockFace.UP);
				if(sBlock.contains(relative.getType())) {
					logs.add(relative);
					stack.offerFirst(relative);
					relative.setType(Material.RED_WOOL);
				}else { 
					if (leaves.contains(relative.getType())){
						if(relative.getBlockData().getAsString().contains("persistent=true")){
							return false;
						}else {
							relative.setType(Material.LIME_WOOL);
							return true;
						}
					}
					// Visited logs have already been turned into RED_WOOL, so this check stands
					// for whether current was a log.
					if(current.getType()==Material.RED_WOOL) {
						stack.offerFirst(relative);
						log("titao");
					}else {
						relative.setType(Material.BLACK_STAINED_GLASS);
						log("titao "+current.getType());
					}
					
				}
				
				for(BlockFace face : faces) {
					relative = current.getRelative(face);
					if(logs.contains(relative))continue;
					
					if (leaves.contains(relative.getType())){
						if(relative.getBlockData().getAsString().contains("persistent=true")){
							return false;
						}else {
							relative.setType(Material.GREEN_WOOL);
							return true;
						}
					}
					if(sBlock.contains(relative.getType())) {
						logs.add(relative);
						stack.offer(relative);
						relative.setType(Material.BROWN_WOOL);
						
						relative=relative.getRelative(BlockFace.UP);
						stack.offer(relative);
						if(sBlock.contains(relative.getType())) {
							logs.add(relative);
							relative.setType(Material.ORANGE_WOOL);
						}
						else if (leaves.contains(relative.getType())){
							if(relative.getBlockData().getAsString().contains("persistent=true")){
								return false;
							}else {
								relative.setType(Material.LIME_WOOL);
								return true;
							}
						}
					}else {
						relative.setType(Material.GRAY_STAINED_GLASS);
					}
					
				}
			}
			return false;
	}
	

	/**
	 * Follows a column of exactly material m upward; at each top it checks the block above and the
	 * eight neighbours for leaves marked persistent=false, and jumps to the block above any
	 * neighbour of type m, stopping when no such neighbour exists.
	 */
	public static boolean isTreeOld(Block block, Material m){
		block = block.getRelative(BlockFace.UP);
		while(block.getType() == m)block = block.getRelative(BlockFace.UP);
		if(Tag.LEAVES.isTagged(block.getType()))
			if(block.getBlockData().getAsString().contains("persistent=false"))return true;
		boolean tronco;
		do {
			tronco=false;
			while(block.getType() == m)block = block.getRelative(BlockFace.UP);
			if(Tag.LEAVES.isTagged(block.getType()))
				if(block.getBlockData().getAsString().contains("persistent=false"))return true;
			for(int i=0;i<faces.length;i++) {
				Block blockt=block.getRelative(faces[i]);
				if(Tag.LEAVES.isTagged(blockt.getType()))
					if(blockt.getBlockData().getAsString().contains("persistent=false"))return true;
				if(blockt.getType() == m) {
					tronco=true;
					block=blockt.getRelative(BlockFace.UP);
					break;
				}
			}
			
		}while(tronco);
		return false;
	}

	private static void log(String m) {
		G031.getInstance().log("treeChopEvent: "+m);
	}
}
