/*
 * Draws a block state's baked model straight into a vertex buffer, the way an entity would be
 * drawn. renderBlockAsEntity picks the buffer for the state's render type and calls renderModel at
 * the origin position. renderModel seeds the shared random source, collects the model's parts into
 * the shared list, and sends each part's quads through renderQuads with one white quad setting
 * that carries the light and overlay.
 */
package me.elroto.anchorglow.compat;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.QuadInstance;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

public final class AnchorBlockRenderer {
	/**
	 * Static, so every instance and call shares it.
	 */
	private static final RandomSource RANDOM = RandomSource.create();
	private static final ArrayList<BlockStateModelPart> PARTS = new ArrayList<>();

	public BlockStateModel getModel(BlockState state) {
		return Minecraft.getInstance().getModelManager().getBlockStateModelSet().get(state);
	}

	public void renderBlockAsEntity(BlockState state, PoseStack matrices, MultiBufferSource provider, int light, int overlay) {
		VertexConsumer consumer = provider.getBuffer(ItemBlockRenderTypes.getRenderType(state));
		renderModel(state, consumer, matrices, light, overlay, BlockPos.ZERO);
	}

	public void renderModel(BlockState state, VertexConsumer consumer, PoseStack matrices, int light, int overlay, BlockPos pos) {
		// Seeding from state and position repeats the same random model variant for the same block
		// and spot; at BlockPos.ZERO the pick depends on the state alone.
		RANDOM.setSeed(state.getSeed(pos));
		// The list is static, so it is cleared first to drop parts left by an earlier call.
		PARTS.clear();
		this.getModel(state).collectParts(RANDOM, PARTS);
		if (PARTS.isEmpty()) {
			return;
		}
		QuadInstance quad = new QuadInstance();
		// -1 sets all ARGB bits: opaque white, so texture colours are drawn untinted.
		quad.setColor(-1);
		quad.setLightCoords(light);
		quad.setOverlayCoords(overlay);
		for (BlockStateModelPart part : PARTS) {
			// A null direction yields the quads not tied to a face; the loop below then adds each
			// of the six faces.
			this.renderQuads(part.getQuads(null), consumer, matrices, quad);
			for (Direction direction : Direction.values()) {
				this.renderQuads(part.getQuads(direction), consumer, matrices, quad);
			}
		}
		// Cleared again so the shared list keeps no parts between calls.
		PARTS.clear();
	}

	private void renderQuads(Iterable<BakedQuad> quads, VertexConsumer consumer, PoseStack matrices, QuadInstance quad) {
		for (BakedQuad bakedQuad : quads) {
			consumer.putBakedQuad(matrices.last(), bakedQuad, quad);
		}
	}
}
