/*
 * Draws every position reported by AnchorGlowRuntime.forEachAnchor whose block state matches
 * class_2246.field_23152, on each AFTER_ENTITIES world render event, first into a visible glow
 * layer and then into a bloom mask layer that AnchorGlowBloomPostProcessor blurs. render()
 * collects the positions, optionally filtered by an on-screen test with a few frames of grace, and
 * draws them through a provider that sends every buffer request to one chosen layer. The active
 * preset's color rules are grouped into bloom passes keyed by spread and thickness, and that plan
 * is cached until a hash of the relevant config and rule fields changes. Projected screen
 * rectangles around the anchors restrict the post-process to scissor regions when they are few,
 * small and away from the frame edges. All state is static and reused from call to call.
 */
package me.elroto.anchorglow.render;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import me.elroto.anchorglow.config.AnchorGlowColorRule;
import me.elroto.anchorglow.config.AnchorGlowConfig;
import me.elroto.anchorglow.config.AnchorGlowConfigManager;
import me.elroto.anchorglow.config.AnchorGlowPreset;
import me.elroto.anchorglow.runtime.AnchorGlowRuntime;

import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1087;
import net.minecraft.class_1921;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5819;
import net.minecraft.class_638;
import net.minecraft.class_776;
import net.minecraft.class_777;
import net.minecraft.class_9799;

public final class AnchorGlowWorldRenderer
{

	/**
	 * Upper bound on rules per batch list in buildBloomGroups; a 25th rule with the same group key
	 * opens a new batch, and each batch costs its own renderCurrentTarget call in the non-fast
	 * path.
	 */
	private static final int MAX_COLORS_PER_LAYER = 24;

	/**
	 * Read once at class load. When true and the visibility filter is on, the bloom mask is drawn
	 * face by face with neighbour and camera-facing tests instead of through renderAnchorModel.
	 */
	private static final boolean VULKAN_LOADED = FabricLoader.getInstance().isModLoaded("vulkanmod");

	/**
	 * Built with 524288 and handed to method_22991 to make CONSUMERS, the single buffer source
	 * every draw in this class writes to; render() calls method_22993 on it after each layer is
	 * drawn.
	 */
	private static final class_9799 ALLOCATOR =
		new class_9799(524288);
	private static final class_4597.class_4598 CONSUMERS =
		class_4597.method_22991(ALLOCATOR);
	/**
	 * Reused across calls: collectRenderableAnchors clears and refills it and returns this same
	 * list, so a caller must finish with one result before collecting again.
	 */
	private static final java.util.ArrayList<AnchorRenderEntry> RENDER_ANCHORS =
		new java.util.ArrayList<>();
	/**
	 * Shared matrix stack; every draw pushes, translates to the camera-relative position and pops,
	 * so it is back at its base state between anchors.
	 */
	private static final class_4587 MATRICES = new class_4587();
	/**
	 * Reseeded per anchor from state.method_26190(pos) before model quads are fetched, so the
	 * quads chosen for a position do not depend on what was drawn before it.
	 */
	private static final class_5819 MODEL_RANDOM = class_5819.method_43047();

	/**
	 * Wraps CONSUMERS; render() must call setForced before drawing through it, because getBuffer
	 * passes the forced layer on regardless of the layer asked for.
	 */
	private static final ForcedRenderLayerProvider FORCED_PROVIDER =
		new ForcedRenderLayerProvider(CONSUMERS);

	/**
	 * Owned by the plan cache: bloomPlan clears and refills this one map, and every
	 * CompiledBloomPlan it builds holds a reference to it, so building a new plan also changes the
	 * groups an older plan object sees.
	 */
	private static final LinkedHashMap<BloomGroupKey, java.util.ArrayList<java.util.ArrayList<AnchorGlowColorRule>>> CACHED_BLOOM_GROUPS =
		new LinkedHashMap<>();
	// Remaining frames an anchor keeps rendering after it was last seen on screen
	private static final HashMap<class_2338, Integer> VISIBLE_ANCHOR_GRACE =
		new HashMap<>();
	/**
	 * An on-screen check resets a position to 8; each later off-screen check spends one, so the
	 * anchor keeps rendering for 8 more off-screen checks and is removed on the ninth.
	 */
	private static final int VISIBILITY_GRACE_FRAMES = 8;
	/**
	 * Null at start, so the first bloomPlan call, which always receives a non-null preset from
	 * render(), never matches the cache and builds a plan.
	 */
	private static AnchorGlowPreset cachedBloomPreset;
	private static int cachedBloomSignature = Integer.MIN_VALUE;
	/**
	 * Placeholder until the first build: spread 1, thickness 100, not fast, no groups.
	 */
	private static CompiledBloomPlan cachedBloomPlan = CompiledBloomPlan.empty();

	private AnchorGlowWorldRenderer()
	{}

	/**
	 * Each call registers one more listener on the event, so calling it twice would make render()
	 * run twice per event.
	 */
	public static void init()
	{
		WorldRenderEvents.AFTER_ENTITIES
			.register(context -> render());
	}

	/**
	 * Order matters: direct glow is drawn and flushed before the bloom mask so each layer is
	 * submitted on its own; the plan is built before configureBloomRegions because the scissor
	 * margin reads its spreads; the mask is flushed before any post-process pass runs, and the
	 * target is cleared only after all passes.
	 */
	private static void render()
	{
		final AnchorGlowConfig config = AnchorGlowConfigManager.get();
		// Returning here skips collection entirely, so grace counters are neither spent nor pruned
		// while effects are off.
		if(!config.enabled || !AnchorGlowRuntime.shouldRenderEffects())
			return;

		final class_310 client = class_310.method_1551();
		final class_638 world = client.field_1687;
		final class_4184 camera = client.field_1773.method_19418();

		// Only this early return closes the post-processor; the later returns leave it as it is.
		if(world == null || camera == null)
		{
			AnchorGlowBloomPostProcessor.close();
			return;
		}

		final java.util.ArrayList<AnchorRenderEntry> anchors =
			collectRenderableAnchors(world, camera, config);
		// With nothing to draw, neither layer is flushed and clearCurrentTarget is not reached.
		if(anchors.isEmpty())
			return;

		final class_243 cameraPos = camera.method_19326();
		final class_776 blockRenderManager = client.method_1541();

		if(AnchorGlowRuntime.shouldRenderDirectGlow())
		{
			final class_1921 visibleLayer = AnchorGlowRenderLayers.visible();
			if(visibleLayer != null)
			{
				// Every getBuffer request made while the block models are drawn now resolves to
				// visibleLayer.
				FORCED_PROVIDER.setForced(visibleLayer);
				renderAnchors(anchors, cameraPos, blockRenderManager,
					FORCED_PROVIDER);
				CONSUMERS.method_22993();
			}
		}

		if(!AnchorGlowRuntime.shouldRenderBloom())
			return;

		final AnchorGlowPreset preset = AnchorGlowRuntime.activePreset();
		if(preset == null || preset.colors == null)
			return;

		// editorLive is part of the cache signature, so toggling it rebuilds the plan; while it is
		// true both optimizations and both merges are switched off.
		final boolean editorLive = AnchorGlowRuntime.editorCanRender(client);
		final CompiledBloomPlan plan = bloomPlan(config, preset, editorLive);
		// Sets or clears the frame scissor before the mask is drawn, so the passes below use this
		// frame's regions and never a previous frame's.
		configureBloomRegions(client, camera, anchors, config, plan);
		// The fast single-pass plan draws into compiledBloom(); every other plan uses bloom().
		final class_1921 bloomMaskLayer = plan.fastSinglePass() ? AnchorGlowRenderLayers.compiledBloom()
			: AnchorGlowRenderLayers.bloom();
		if(bloomMaskLayer == null)
			return;

		// The culled path writes straight into CONSUMERS.getBuffer(bloomMaskLayer) and skips faces
		// hidden by neighbours or turned away from the camera; the other path draws whole models
		// through FORCED_PROVIDER.
		if(VULKAN_LOADED && config.renderOnlyVisibleAnchors)
			renderAnchorsWithWorldCulling(world, anchors, cameraPos,
				blockRenderManager, bloomMaskLayer);
		else
		{
			FORCED_PROVIDER.setForced(bloomMaskLayer);
			renderAnchors(anchors, cameraPos, blockRenderManager,
				FORCED_PROVIDER);
		}
		CONSUMERS.method_22993();

		// The fast path is one call using the plan's single spread and thickness plus
		// optimizedGlowBoost. Otherwise there is one call per batch: for example, 30 rules sharing
		// one key form batches of 24 and 6, giving two renderCurrentTarget calls with the same
		// spread and thickness.
		if(plan.fastSinglePass())
		{
			AnchorGlowBloomPostProcessor.renderCompiledCurrentTarget(plan.spread(),
				plan.thickness(), config.optimizedGlowBoost);
		}else
		{
			for(Map.Entry<BloomGroupKey, java.util.ArrayList<java.util.ArrayList<AnchorGlowColorRule>>> entry : plan
				.groups().entrySet())
				for(java.util.ArrayList<AnchorGlowColorRule> rules : entry.getValue())
					AnchorGlowBloomPostProcessor.renderCurrentTarget(rules,
						entry.getKey().spread(), entry.getKey().thickness());
		}

		AnchorGlowBloomPostProcessor.clearCurrentTarget();
	}

	/**
	 * Fills RENDER_ANCHORS with the positions whose current block state matches and that pass
	 * shouldRenderAnchor, in the order forEachAnchor reports them, and prunes grace counters for
	 * positions that were not reported this time.
	 */
	private static java.util.ArrayList<AnchorRenderEntry> collectRenderableAnchors(class_638 world,
		class_4184 camera, AnchorGlowConfig config)
	{
		RENDER_ANCHORS.clear();
		// With the visibility filter off, all grace is dropped, so turning the filter back on
		// starts every anchor without grace frames.
		if(!config.renderOnlyVisibleAnchors)
			VISIBLE_ANCHOR_GRACE.clear();

		final java.util.HashSet<class_2338> seenAnchors = new java.util.HashSet<>();
		final class_310 client = class_310.method_1551();
		AnchorGlowRuntime.forEachAnchor(pos -> {
			final class_2680 state = world.method_8320(pos);
			// Every reported position is recorded, even one whose block no longer matches, so its
			// grace entry survives the prune below for as long as the runtime keeps reporting it.
			seenAnchors.add(pos);
			// The state test runs first, so shouldRenderAnchor, which changes grace counters, is
			// called only for matching blocks.
			if(state.method_27852(class_2246.field_23152)
				&& shouldRenderAnchor(camera, client, config, pos))
				RENDER_ANCHORS.add(new AnchorRenderEntry(pos, state));
		});
		VISIBLE_ANCHOR_GRACE.keySet().removeIf(pos -> !seenAnchors.contains(pos));
		return RENDER_ANCHORS;
	}

	/**
	 * Has a side effect on VISIBLE_ANCHOR_GRACE: an on-screen result refreshes the counter, and an
	 * off-screen result spends one frame of grace or removes the entry, so calling it twice for
	 * one position in a frame spends grace twice.
	 */
	private static boolean shouldRenderAnchor(class_4184 camera, class_310 client,
		AnchorGlowConfig config, class_2338 pos)
	{
		if(!config.renderOnlyVisibleAnchors)
			return true;

		if(isAnchorOnScreen(camera, client, pos))
		{
			VISIBLE_ANCHOR_GRACE.put(pos, VISIBILITY_GRACE_FRAMES);
			return true;
		}

		final Integer graceFrames = VISIBLE_ANCHOR_GRACE.get(pos);
		if(graceFrames != null && graceFrames > 0)
		{
			VISIBLE_ANCHOR_GRACE.put(pos, graceFrames - 1);
			return true;
		}

		VISIBLE_ANCHOR_GRACE.remove(pos);
		return false;
	}

	/**
	 * Leans toward true: a missing camera, client or window, a block within the centerDistance
	 * cutoff, or a tiny tanY all count as on screen, and false is returned only after the center
	 * and all eight corners fail their tests.
	 */
	private static boolean isAnchorOnScreen(class_4184 camera, class_310 client,
		class_2338 pos)
	{
		if(camera == null || client == null || client.method_22683() == null)
			return true;

		final class_243 cameraPos = camera.method_19326();
		final double centerDistance = cameraPos.method_1028(pos.method_10263() + 0.5,
			pos.method_10264() + 0.5, pos.method_10260() + 0.5);
		// The result of method_1028 is compared with 9.0 directly, and positions below it skip
		// projection.
		if(centerDistance < 9.0)
			return true;

		// Clamped to at least 1 so the aspect division cannot divide by zero during a zero-sized
		// window.
		final int width = Math.max(1, client.method_22683().method_4486());
		final int height = Math.max(1, client.method_22683().method_4502());
		final double aspect = width / (double)height;
		final double tanY = Math.tan(Math.toRadians(currentFov(client)) * 0.5);
		if(tanY <= 0.001)
			return true;

		final class_243 forward =
			class_243.method_1030(camera.method_19329(),
				camera.method_19330()).method_1029();
		final class_243 worldUp = new class_243(0.0, 1.0, 0.0);
		class_243 right = worldUp.method_1036(forward).method_1029();
		// When right has a near-zero result from method_1027, a fixed axis replaces it so that up
		// and the projections below stay defined.
		if(right.method_1027() < 0.0001)
			right = new class_243(1.0, 0.0, 0.0);
		final class_243 up = forward.method_1036(right).method_1029();

		final class_243 center = new class_243(
			pos.method_10263() + 0.5,
			pos.method_10264() + 0.5,
			pos.method_10260() + 0.5).method_1020(cameraPos);
		final double centerDepth = center.method_1026(forward);
		// A center with depth of 0.05 or less skips the center test, since dividing by a depth
		// near zero or negative would blow up or flip the signs; the corner loop still runs.
		if(centerDepth > 0.05)
		{
			final double centerX = center.method_1026(right)
				/ (centerDepth * tanY * aspect);
			final double centerY = center.method_1026(up)
				/ (centerDepth * tanY);
			// The center window of ±1.75 in these scaled units is wider than the ±1.45 corner
			// window, so a block whose center projects well past the view edge still counts.
			if(centerX >= -1.75 && centerX <= 1.75
				&& centerY >= -1.75 && centerY <= 1.75)
				return true;
		}

		// Tests the eight corners of the unit block; the first corner in front of the camera that
		// falls inside ±1.45 returns true.
		for(int cx = 0; cx <= 1; cx++)
			for(int cy = 0; cy <= 1; cy++)
				for(int cz = 0; cz <= 1; cz++)
				{
					final class_243 relative = new class_243(
						pos.method_10263() + cx,
						pos.method_10264() + cy,
						pos.method_10260() + cz).method_1020(cameraPos);
					final double depth = relative.method_1026(forward);
					if(depth <= 0.05)
						continue;

					final double nx = relative.method_1026(right)
						/ (depth * tanY * aspect);
					final double ny = relative.method_1026(up)
						/ (depth * tanY);
					if(nx >= -1.45 && nx <= 1.45
						&& ny >= -1.45 && ny <= 1.45)
						return true;
				}

		return false;
	}

	/**
	 * All or nothing: any failed check clears the frame scissor so the whole frame is
	 * post-processed, and scissor regions are set only when every anchor projects to a usable
	 * rectangle and the merged set is small, inside the edge guard and under three quarters of the
	 * frame.
	 */
	private static void configureBloomRegions(class_310 client, class_4184 camera,
		java.util.List<AnchorRenderEntry> anchors, AnchorGlowConfig config,
		CompiledBloomPlan plan)
	{
		if(client == null || camera == null || client.method_1522() == null
			|| anchors == null || anchors.isEmpty())
		{
			AnchorGlowBloomPostProcessor.clearFrameScissor();
			return;
		}

		final int width = Math.max(1, client.method_1522().field_1482);
		final int height = Math.max(1, client.method_1522().field_1481);
		final int margin = bloomRegionMargin(config, plan, width, height);
		java.util.ArrayList<LocalBloomRect> rects = projectedAnchorRegions(
			client, camera, anchors, width, height, margin);
		// projectedAnchorRegions drops invalid rectangles, so a size mismatch means at least one
		// anchor is behind the camera or past the ±1.18 limit; one such anchor turns scissoring
		// off for the frame.
		if(rects.isEmpty() || rects.size() != anchors.size())
		{
			AnchorGlowBloomPostProcessor.clearFrameScissor();
			return;
		}

		// Gap is max(16, margin / 5); a margin of 739 gives a gap of 147 pixels, and rectangles
		// closer than that are combined.
		rects = mergeLocalBloomRects(rects, Math.max(16, margin / 5),
			width, height);

		final java.util.ArrayList<int[]> regions = new java.util.ArrayList<>();
		final int edgeGuard = bloomRegionEdgeGuard(margin, width, height);
		long totalArea = 0L;
		for(LocalBloomRect rect : rects)
		{
			if(!rect.valid())
			{
				AnchorGlowBloomPostProcessor.clearFrameScissor();
				return;
			}

			// A rectangle reaching within edgeGuard of any frame border disables scissoring, so
			// regions are used only when they stay clear of the edges.
			if(rect.minX() <= edgeGuard || rect.minY() <= edgeGuard
				|| rect.maxX() >= width - edgeGuard
				|| rect.maxY() >= height - edgeGuard)
			{
				AnchorGlowBloomPostProcessor.clearFrameScissor();
				return;
			}

			final int regionWidth = rect.maxX() - rect.minX();
			final int regionHeight = rect.maxY() - rect.minY();
			if(regionWidth <= 0 || regionHeight <= 0)
			{
				AnchorGlowBloomPostProcessor.clearFrameScissor();
				return;
			}

			// The long cast keeps the product from overflowing int. Merged rectangles are pairwise
			// apart by more than the gap, so this sum is the true covered area.
			totalArea += (long)regionWidth * regionHeight;
			regions.add(new int[]{rect.minX(), rect.minY(), regionWidth, regionHeight});
		}

		// More than 10 separate regions falls back to the full frame.
		if(regions.isEmpty() || regions.size() > 10)
		{
			AnchorGlowBloomPostProcessor.clearFrameScissor();
			return;
		}

		// For a 1920×1080 target the limit is 1920 × 1080 × 3 / 4 = 1555200 pixels; at or above it
		// the full frame is processed.
		if(totalArea >= (long)width * height * 3L / 4L)
		{
			AnchorGlowBloomPostProcessor.clearFrameScissor();
			return;
		}

		AnchorGlowBloomPostProcessor.setFrameScissorRegions(regions, width, height);
	}

	/**
	 * Uses the same forward, right and up construction as isAnchorOnScreen, but sizes the aspect
	 * from the target dimensions passed in. Invalid rectangles are left out, which the caller
	 * detects by comparing counts.
	 */
	private static java.util.ArrayList<LocalBloomRect> projectedAnchorRegions(class_310 client,
		class_4184 camera, java.util.List<AnchorRenderEntry> anchors, int width, int height,
		int margin)
	{
		final java.util.ArrayList<LocalBloomRect> rects = new java.util.ArrayList<>();
		final class_243 cameraPos = camera.method_19326();
		final double aspect = width / (double)height;
		final double tanY = Math.tan(Math.toRadians(currentFov(client)) * 0.5);
		if(tanY <= 0.001)
			return rects;

		final class_243 forward =
			class_243.method_1030(camera.method_19329(),
				camera.method_19330()).method_1029();
		final class_243 worldUp = new class_243(0.0, 1.0, 0.0);
		class_243 right = forward.method_1036(worldUp).method_1029();
		if(right.method_1027() < 0.0001)
			right = new class_243(1.0, 0.0, 0.0);
		final class_243 up = right.method_1036(forward).method_1029();

		for(AnchorRenderEntry anchor : anchors)
		{
			final LocalBloomRect rect = projectedAnchorRegion(cameraPos, forward,
				right, up, tanY, aspect, anchor.pos(), width, height, margin);
			if(rect.valid())
				rects.add(rect);
		}

		return rects;
	}

	/**
	 * Projects all eight block corners and returns their bounding box padded by margin plus
	 * basePad. Any corner at depth 0.05 or less, or outside ±1.18, makes the whole rectangle
	 * invalid, a stricter limit than the visibility test uses.
	 */
	private static LocalBloomRect projectedAnchorRegion(class_243 cameraPos, class_243 forward,
		class_243 right, class_243 up, double tanY, double aspect, class_2338 pos,
		int width, int height, int margin)
	{
		int minX = width;
		int minY = height;
		int maxX = 0;
		int maxY = 0;
		int validCorners = 0;
		final double safeLimit = 1.18;

		for(int cx = 0; cx <= 1; cx++)
			for(int cy = 0; cy <= 1; cy++)
				for(int cz = 0; cz <= 1; cz++)
				{
					final class_243 relative = new class_243(
						pos.method_10263() + cx,
						pos.method_10264() + cy,
						pos.method_10260() + cz).method_1020(cameraPos);
					final double depth = relative.method_1026(forward);
					if(depth <= 0.05)
						return LocalBloomRect.invalid();

					final double nx = relative.method_1026(right) / (depth * tanY * aspect);
					final double ny = relative.method_1026(up) / (depth * tanY);
					if(nx < -safeLimit || nx > safeLimit || ny < -safeLimit || ny > safeLimit)
						return LocalBloomRect.invalid();

					// Maps scaled coordinates to pixels with y flipped: at width 1920, nx 0.5
					// gives round(0.75 × 1920) = 1440; at height 1080, ny 0.5 gives round(0.25 ×
					// 1080) = 270.
					final int sx = clamp((int)Math.round((nx * 0.5 + 0.5) * width), 0, width);
					final int sy = clamp((int)Math.round((0.5 - ny * 0.5) * height), 0, height);

					minX = Math.min(minX, sx);
					minY = Math.min(minY, sy);
					maxX = Math.max(maxX, sx);
					maxY = Math.max(maxY, sy);
					validCorners++;
				}

		if(validCorners < 8)
			return LocalBloomRect.invalid();

		// For a 1920×1080 target, 1080 / 22 = 49, so each side grows by margin plus 49 pixels;
		// targets shorter than 704 pixels use the 32-pixel floor.
		final int basePad = Math.max(32, Math.min(width, height) / 22);
		minX = clamp(minX - margin - basePad, 0, width);
		minY = clamp(minY - margin - basePad, 0, height);
		maxX = clamp(maxX + margin + basePad, 0, width);
		maxY = clamp(maxY + margin + basePad, 0, height);

		// Clamping to the target can collapse a rectangle lying entirely off one side, which is
		// treated as invalid.
		if(maxX <= minX || maxY <= minY)
			return LocalBloomRect.invalid();

		return new LocalBloomRect(minX, minY, maxX, maxY, true);
	}

	/**
	 * Greedy merging: each valid input rectangle repeatedly absorbs any rectangle already in the
	 * output that overlaps it or lies within gap, until none is left, and is then appended. Every
	 * rectangle added touches none of those already present, so the output rectangles are pairwise
	 * farther apart than gap; invalid inputs are discarded.
	 */
	private static java.util.ArrayList<LocalBloomRect> mergeLocalBloomRects(
		java.util.ArrayList<LocalBloomRect> input, int gap, int width, int height)
	{
		final java.util.ArrayList<LocalBloomRect> merged = new java.util.ArrayList<>();
		for(LocalBloomRect rect : input)
		{
			if(!rect.valid())
				continue;

			// Keep absorbing nearby rectangles until nothing else touches the current one
			LocalBloomRect current = rect;
			boolean changed;
			do
			{
				changed = false;
				for(int i = 0; i < merged.size(); i++)
				{
					final LocalBloomRect other = merged.get(i);
					if(rectsOverlapOrClose(current, other, gap))
					{
						current = current.merge(other, width, height);
						merged.remove(i);
						changed = true;
						break;
					}
				}
			}
			while(changed);

			merged.add(current);
		}
		return merged;
	}

	/**
	 * Inclusive on all four sides: with gap 16, first.maxX 100 and second.minX 116 satisfy 116 <=
	 * 116 and count as close.
	 */
	private static boolean rectsOverlapOrClose(LocalBloomRect first, LocalBloomRect second, int gap)
	{
		return first.minX() <= second.maxX() + gap
			&& first.maxX() + gap >= second.minX()
			&& first.minY() <= second.maxY() + gap
			&& first.maxY() + gap >= second.minY();
	}

	/**
	 * Worked example with spread 50, quality 2 and divisor 4: radius = 2 + 50 × 62 / 100 = 33,
	 * qualityScale = 1.42, margin = round(33 × 2.75 × 4 × 1.42 + 224) = 739, then clamped to at
	 * least 224 and at most the longer side of the target.
	 */
	private static int bloomRegionMargin(AnchorGlowConfig config, CompiledBloomPlan plan,
		int width, int height)
	{
		final int spread = maxPlanSpread(plan, config);
		final int quality = clamp(config.bloomQuality, 1, 4);
		final int divisor = clamp(config.bloomResolutionDivisor, 2, 8);
		final int radius = 2 + clamp(spread, 1, 100) * 62 / 100;
		final float qualityScale = 1.0F + (quality - 1) * 0.42F;
		final int margin = Math.round(radius * 2.75F * divisor * qualityScale + 224.0F);
		return clamp(margin, 224, Math.max(width, height));
	}

	/**
	 * For margin 739 on a 1920×1080 target: shortest 1080, candidates 96, 246 and 90 give 246,
	 * inside 64..360. Because clamp applies min first and max last, a very short target still
	 * yields 64.
	 */
	private static int bloomRegionEdgeGuard(int margin, int width, int height)
	{
		final int shortest = Math.max(1, Math.min(width, height));
		return clamp(Math.max(96, Math.max(margin / 3, shortest / 12)), 64,
			shortest / 3);
	}

	/**
	 * Takes the largest spread across the plan and all of its group keys, so the margin covers the
	 * widest pass; without a plan it falls back to config.bloomSpread.
	 */
	private static int maxPlanSpread(CompiledBloomPlan plan, AnchorGlowConfig config)
	{
		int spread = plan != null ? plan.spread() : config.bloomSpread;
		if(plan != null && plan.groups() != null)
			for(BloomGroupKey key : plan.groups().keySet())
				spread = Math.max(spread, key.spread());
		return clamp(spread, 1, 100);
	}

	/**
	 * Any non-Integer value or any exception from reading the option yields 70 degrees; other
	 * values are clamped to 30..120, so tanY is never near zero here.
	 */
	private static double currentFov(class_310 client)
	{
		try
		{
			final Object value = client.field_1690.method_41808().method_41753();
			if(!(value instanceof Integer integer))
				return 70.0;
			return Math.max(30.0, Math.min(120.0, integer.doubleValue()));
		}catch(Throwable e)
		{
			return 70.0;
		}
	}

	/**
	 * Builds groups from scratch with editorLive false rather than reading the cache, so the text
	 * reflects the non-editor grouping even while the editor is live. The pass count is the total
	 * number of batches across all keys.
	 */
	public static String bloomGroupingSummary(AnchorGlowConfig config,
		AnchorGlowPreset preset)
	{
		final BloomBuildResult result = buildBloomGroups(config, preset, false);
		final int passes = passCount(result.groups());
		final String passText = passes + " bloom pass" + (passes == 1 ? "" : "es");

		if(config.optimizeSpread)
		{
			if(config.thicknessMergeThreshold > 0)
				return "Thickness merge: " + result.thicknessGroupedColors() + "/"
					+ result.renderableColors() + " colors grouped, " + passText + ".";
			return "Optimize Spread active: " + result.renderableColors()
				+ " colors, " + passText + ".";
		}

		if(config.spreadMergeThreshold > 0 && config.thicknessMergeThreshold > 0)
			return "Spread merge: " + result.spreadGroupedColors() + "/"
				+ result.renderableColors() + ", Thickness merge: "
				+ result.thicknessGroupedColors() + "/"
				+ result.renderableColors() + ", " + passText + ".";

		if(config.spreadMergeThreshold > 0)
			return "Spread merge: " + result.spreadGroupedColors() + "/"
				+ result.renderableColors() + " colors grouped, " + passText + ".";

		if(config.thicknessMergeThreshold > 0)
			return "Thickness merge: " + result.thicknessGroupedColors() + "/"
				+ result.renderableColors() + " colors grouped, " + passText + ".";

		return "Merge off: " + result.renderableColors() + " colors, "
			+ passText + ".";
	}

	/**
	 * Cache hit requires the same preset object and an equal signature; otherwise the shared group
	 * map is rebuilt and a new plan replaces the cached one. Changes to rule fields the signature
	 * does not read do not trigger a rebuild.
	 */
	private static CompiledBloomPlan bloomPlan(AnchorGlowConfig config,
		AnchorGlowPreset preset, boolean editorLive)
	{
		final int signature = bloomSignature(config, preset, editorLive);
		if(preset == cachedBloomPreset && signature == cachedBloomSignature)
			return cachedBloomPlan;

		cachedBloomPreset = preset;
		cachedBloomSignature = signature;
		CACHED_BLOOM_GROUPS.clear();

		final BloomBuildResult result = buildBloomGroups(config, preset, editorLive);
		CACHED_BLOOM_GROUPS.putAll(result.groups());

		// These values serve only the non-fast plan; buildBloomGroups derives its own copies from
		// the same inputs.
		final int optimizedSpread = optimizedShapeValue(preset, true,
			config.optimizeSpreadMode, config.bloomSpread);
		final int optimizedThickness = boostedOptimizedThickness(
			optimizedShapeValue(preset, false, config.optimizeThicknessMode, 100),
			config);
		final boolean optimizeSpread = !editorLive && config.optimizeSpread;
		final boolean optimizeThickness = !editorLive && config.optimizeThickness;
		// With both optimizations on, every renderable rule gets the same key, so the map holds
		// exactly one key whenever at least one rule is renderable and none when none is. The fast
		// plan takes that key's spread and thickness whatever its batch count.
		final boolean fastSinglePass = !editorLive
			&& optimizeSpread && optimizeThickness
			&& CACHED_BLOOM_GROUPS.size() == 1;

		if(fastSinglePass)
		{
			final BloomGroupKey key = CACHED_BLOOM_GROUPS.keySet().iterator().next();
			cachedBloomPlan = new CompiledBloomPlan(key.spread(), key.thickness(),
				true, CACHED_BLOOM_GROUPS);
		}else
			cachedBloomPlan = new CompiledBloomPlan(optimizedSpread,
				optimizedThickness, false, CACHED_BLOOM_GROUPS);

		return cachedBloomPlan;
	}

	/**
	 * Assigns each renderable rule a key of spread (1..100) and thickness (1..300) and appends it
	 * to that key's last batch. Spread comes from the optimized value, a spread cluster, or the
	 * rule itself; thickness from the optimized value, a thickness cluster, or the rule. Spread
	 * clusters are built first because thickness clusters only group rules with equal resolved
	 * spread.
	 */
	private static BloomBuildResult buildBloomGroups(AnchorGlowConfig config,
		AnchorGlowPreset preset, boolean editorLive)
	{
		final LinkedHashMap<BloomGroupKey, java.util.ArrayList<java.util.ArrayList<AnchorGlowColorRule>>> groups =
			new LinkedHashMap<>();

		if(preset == null || preset.colors == null)
			return new BloomBuildResult(groups, 0, 0, 0);

		final int optimizedSpread = optimizedShapeValue(preset, true,
			config.optimizeSpreadMode, config.bloomSpread);
		final int optimizedThickness = boostedOptimizedThickness(
			optimizedShapeValue(preset, false, config.optimizeThicknessMode, 100),
			config);
		final boolean optimizeSpread = !editorLive && config.optimizeSpread;
		final boolean optimizeThickness = !editorLive && config.optimizeThickness;
		// A merge threshold applies only when the editor is not live and the matching optimization
		// is off, since an optimized value already replaces the per-rule value.
		final int spreadMergeThreshold = editorLive || optimizeSpread ? 0
			: clamp(config.spreadMergeThreshold, 0, 100);
		final int thicknessMergeThreshold = editorLive || optimizeThickness ? 0
			: clamp(config.thicknessMergeThreshold, 0, 100);
		final java.util.ArrayList<SpreadMergeCluster> spreadClusters =
			spreadMergeThreshold > 0 ? spreadMergeClusters(preset, spreadMergeThreshold)
				: new java.util.ArrayList<>();
		final java.util.ArrayList<ThicknessMergeCluster> thicknessClusters =
			thicknessMergeThreshold > 0
				? thicknessMergeClusters(preset, optimizeSpread, optimizedSpread,
					spreadClusters, thicknessMergeThreshold)
				: new java.util.ArrayList<>();

		int renderableColors = 0;
		// The LinkedHashMap keeps keys in first-seen order, so passes run in the order the preset
		// lists its colors.
		for(AnchorGlowColorRule rule : preset.colors)
		{
				if(!isRenderableBloomRule(rule))
					continue;

				renderableColors++;
				final int spread = resolvedSpread(rule, optimizeSpread,
					optimizedSpread, spreadClusters);
				final int thickness = optimizeThickness
					? optimizedThickness
					: thicknessMergeThreshold > 0
						? mergedThickness(rule, thicknessClusters)
						: rule.effectiveBloomThickness();
				final BloomGroupKey key = new BloomGroupKey(
					clamp(spread, 1, 100),
					clamp(thickness, 1, 300));
			final java.util.ArrayList<java.util.ArrayList<AnchorGlowColorRule>> batches =
				groups.computeIfAbsent(key, ignored -> new java.util.ArrayList<>());
			// A new batch starts when the key has none yet or its last batch already holds 24
			// rules.
			if(batches.isEmpty() || batches.get(batches.size() - 1).size() >= MAX_COLORS_PER_LAYER)
				batches.add(new java.util.ArrayList<>());
			batches.get(batches.size() - 1).add(rule);
		}

		// Only clusters with two or more rules count as grouped; singletons add nothing.
		int spreadGroupedColors = 0;
		for(SpreadMergeCluster cluster : spreadClusters)
			if(cluster.size() > 1)
				spreadGroupedColors += cluster.size();

		int thicknessGroupedColors = 0;
		for(ThicknessMergeCluster cluster : thicknessClusters)
			if(cluster.size() > 1)
				thicknessGroupedColors += cluster.size();

		return new BloomBuildResult(groups, renderableColors,
			thicknessGroupedColors, spreadGroupedColors);
	}

	/**
	 * Folds the grouping inputs into a 31-multiplier polynomial hash. Optimize modes pass through
	 * fixOptimizeMode, so mode strings that normalize alike hash alike. A null rule still
	 * multiplies the hash by 31, so where a null sits in the list changes the result.
	 */
	private static int bloomSignature(AnchorGlowConfig config, AnchorGlowPreset preset,
		boolean editorLive)
	{
		int hash = 1;
		hash = 31 * hash + (editorLive ? 1 : 0);
		hash = 31 * hash + (config.optimizeSpread ? 1 : 0);
		hash = 31 * hash + (config.optimizeThickness ? 1 : 0);
		hash = 31 * hash + AnchorGlowConfig.fixOptimizeMode(config.optimizeSpreadMode).hashCode();
		hash = 31 * hash + AnchorGlowConfig.fixOptimizeMode(config.optimizeThicknessMode).hashCode();
		hash = 31 * hash + config.optimizedThicknessBoost;
		hash = 31 * hash + config.optimizedGlowBoost;
		hash = 31 * hash + config.thicknessMergeThreshold;
		hash = 31 * hash + config.spreadMergeThreshold;
		hash = 31 * hash + config.bloomSpread;
		if(preset == null || preset.colors == null)
			return hash;

		for(AnchorGlowColorRule rule : preset.colors)
		{
			if(rule == null)
			{
				hash *= 31;
				continue;
			}
			hash = 31 * hash + (rule.enabled ? 1 : 0);
			hash = 31 * hash + (rule.bloomEnabled ? 1 : 0);
			hash = 31 * hash + (rule.separateBloomSettings ? 1 : 0);
			hash = 31 * hash + rule.color;
			hash = 31 * hash + rule.threshold;
			hash = 31 * hash + rule.strength;
			hash = 31 * hash + rule.bloomThreshold;
			hash = 31 * hash + rule.bloomStrength;
			hash = 31 * hash + rule.bloomSpread;
			hash = 31 * hash + rule.bloomThickness;
		}
		return hash;
	}

	/**
	 * The boost is a percentage clamped to 50..400: thickness 120 with boost 150 gives
	 * round(180.0) = 180, and the result is clamped to 1..300.
	 */
	private static int boostedOptimizedThickness(int thickness, AnchorGlowConfig config)
	{
		final int boost = clamp(config.optimizedThicknessBoost, 50, 400);
		return clamp(Math.round(thickness * boost / 100.0F), 1, 300);
	}

	private static int passCount(
		LinkedHashMap<BloomGroupKey, java.util.ArrayList<java.util.ArrayList<AnchorGlowColorRule>>> groups)
	{
		int passes = 0;
		for(java.util.ArrayList<java.util.ArrayList<AnchorGlowColorRule>> batches : groups.values())
			passes += batches.size();
		return passes;
	}

	/**
	 * Single-pass greedy clustering in preset order: each renderable rule joins the cluster with
	 * the same resolved spread that has the lowest score within both limits, or starts a new one.
	 * Cluster centers are strength-weighted means that move as rules join, so reordering the
	 * preset can change the grouping. Threshold 20 allows a color distance of round(88.4) = 88 and
	 * a thickness difference of 60; the score adds twice the squared thickness difference to the
	 * squared color distance.
	 */
	private static java.util.ArrayList<ThicknessMergeCluster> thicknessMergeClusters(
		AnchorGlowPreset preset, boolean optimizeSpread, int optimizedSpread,
		java.util.ArrayList<SpreadMergeCluster> spreadClusters, int threshold)
	{
		final java.util.ArrayList<ThicknessMergeCluster> clusters = new java.util.ArrayList<>();
		if(preset == null || preset.colors == null)
			return clusters;

		final int maxColorDistance = Math.round(threshold * 4.42F);
		final int maxThicknessDistance = Math.round(threshold * 3.0F);
		final long maxColorDistanceSq = (long)maxColorDistance * maxColorDistance;

		for(AnchorGlowColorRule rule : preset.colors)
		{
			if(!isRenderableBloomRule(rule))
				continue;

			final int spread = resolvedSpread(rule, optimizeSpread, optimizedSpread, spreadClusters);
			ThicknessMergeCluster best = null;
			long bestScore = Long.MAX_VALUE;
			for(ThicknessMergeCluster cluster : clusters)
			{
				if(cluster.spread() != spread)
					continue;

				final int thicknessDistance = Math.abs(rule.effectiveBloomThickness() - cluster.thickness());
				if(thicknessDistance > maxThicknessDistance)
					continue;

				final long colorDistanceSq = colorDistanceSq(rule.color, cluster.color());
				if(colorDistanceSq > maxColorDistanceSq)
					continue;

				final long score = colorDistanceSq + (long)thicknessDistance * thicknessDistance * 2L;
				if(score < bestScore)
				{
					bestScore = score;
					best = cluster;
				}
			}

			if(best == null)
			{
				best = new ThicknessMergeCluster(spread);
				clusters.add(best);
			}
			best.add(rule);
		}

		return clusters;
	}

	/**
	 * Same greedy scheme as thicknessMergeClusters but over effective spread, with no
	 * pre-grouping. Threshold 20 allows a color distance of 88 and a spread difference of 20, and
	 * the squared spread difference weighs 12 times in the score, so spread closeness dominates
	 * the choice among candidates.
	 */
	private static java.util.ArrayList<SpreadMergeCluster> spreadMergeClusters(
		AnchorGlowPreset preset, int threshold)
	{
		final java.util.ArrayList<SpreadMergeCluster> clusters = new java.util.ArrayList<>();
		if(preset == null || preset.colors == null)
			return clusters;

		final int maxColorDistance = Math.round(threshold * 4.42F);
		final int maxSpreadDistance = Math.round(threshold);
		final long maxColorDistanceSq = (long)maxColorDistance * maxColorDistance;

		for(AnchorGlowColorRule rule : preset.colors)
		{
			if(!isRenderableBloomRule(rule))
				continue;

			SpreadMergeCluster best = null;
			long bestScore = Long.MAX_VALUE;
			for(SpreadMergeCluster cluster : clusters)
			{
				final int spreadDistance = Math.abs(
					rule.effectiveBloomSpread() - cluster.spread());
				if(spreadDistance > maxSpreadDistance)
					continue;

				final long colorDistanceSq = colorDistanceSq(rule.color, cluster.color());
				if(colorDistanceSq > maxColorDistanceSq)
					continue;

				final long score = colorDistanceSq + (long)spreadDistance * spreadDistance * 12L;
				if(score < bestScore)
				{
					bestScore = score;
					best = cluster;
				}
			}

			if(best == null)
			{
				best = new SpreadMergeCluster();
				clusters.add(best);
			}
			best.add(rule);
		}

		return clusters;
	}

	/**
	 * Membership is found by a linear scan using ArrayList.contains, so it relies on
	 * AnchorGlowColorRule equality; a rule in no cluster keeps its own effective spread.
	 */
	private static int resolvedSpread(AnchorGlowColorRule rule, boolean optimizeSpread,
		int optimizedSpread, java.util.ArrayList<SpreadMergeCluster> clusters)
	{
		if(optimizeSpread)
			return optimizedSpread;

		for(SpreadMergeCluster cluster : clusters)
			if(cluster.contains(rule))
				return cluster.spread();

		return rule.effectiveBloomSpread();
	}

	private static int mergedThickness(AnchorGlowColorRule rule,
		java.util.ArrayList<ThicknessMergeCluster> clusters)
	{
		for(ThicknessMergeCluster cluster : clusters)
			if(cluster.contains(rule))
				return cluster.thickness();

		return rule.effectiveBloomThickness();
	}

	/**
	 * Compares the bytes at bits 16–23, 8–15 and 0–7 and ignores anything higher. 0xFF0000 against
	 * 0x00FF00 gives 255² + 255² + 0 = 130050; the maximum is 195075.
	 */
	private static long colorDistanceSq(int first, int second)
	{
		final int dr = ((first >> 16) & 0xFF) - ((second >> 16) & 0xFF);
		final int dg = ((first >> 8) & 0xFF) - ((second >> 8) & 0xFF);
		final int db = (first & 0xFF) - (second & 0xFF);
		return (long)dr * dr + (long)dg * dg + (long)db * db;
	}

	/**
	 * The mode is normalized first; "largest" and "strongest" pick their strategies, and any other
	 * normalized value uses the strength-weighted mean.
	 */
	private static int optimizedShapeValue(AnchorGlowPreset preset, boolean spread,
		String mode, int fallback)
	{
		final String clean = AnchorGlowConfig.fixOptimizeMode(mode);
		if(clean.equals("largest"))
			return largestShapeValue(preset, spread, fallback);
		if(clean.equals("strongest"))
			return strongestShapeValue(preset, spread, fallback);
		return weightedShapeValue(preset, spread, fallback);
	}

	/**
	 * Strength-weighted mean with each strength floored at 1: spreads 20 at strength 1 and 80 at
	 * strength 3 give (20 + 240) / 4 = 65. With no renderable rule the fallback is clamped
	 * instead.
	 */
	private static int weightedShapeValue(AnchorGlowPreset preset, boolean spread, int fallback)
	{
		long weighted = 0L;
		long total = 0L;
		if(preset != null && preset.colors != null)
			for(AnchorGlowColorRule rule : preset.colors)
			{
				if(!isRenderableBloomRule(rule))
					continue;

				final int strength = Math.max(1, rule.effectiveBloomStrength());
				final int value = spread
					? rule.effectiveBloomSpread()
					: rule.effectiveBloomThickness();
				weighted += (long)value * strength;
				total += strength;
			}

		if(total <= 0L)
			return spread ? clamp(fallback, 1, 100) : clamp(fallback, 1, 300);

		final int value = (int)Math.round((double)weighted / total);
		return spread ? clamp(value, 1, 100) : clamp(value, 1, 300);
	}

	/**
	 * Renderable rules always have strength above 0, so the first one replaces the fallback. After
	 * that a higher strength wins, and a tie goes to the larger value; the fallback survives only
	 * when no rule is renderable.
	 */
	private static int strongestShapeValue(AnchorGlowPreset preset, boolean spread, int fallback)
	{
		int selectedValue = fallback;
		int selectedStrength = -1;

		if(preset != null && preset.colors != null)
			for(AnchorGlowColorRule rule : preset.colors)
			{
				if(!isRenderableBloomRule(rule))
					continue;

				final int strength = rule.effectiveBloomStrength();
				final int value = spread
					? rule.effectiveBloomSpread()
					: rule.effectiveBloomThickness();
				if(strength > selectedStrength || (strength == selectedStrength && value > selectedValue))
				{
					selectedStrength = strength;
					selectedValue = value;
				}
			}

		return spread ? clamp(selectedValue, 1, 100) : clamp(selectedValue, 1, 300);
	}

	/**
	 * The first renderable rule replaces the fallback outright, even when the fallback is larger;
	 * after that the maximum is kept.
	 */
	private static int largestShapeValue(AnchorGlowPreset preset, boolean spread, int fallback)
	{
		int selectedValue = fallback;
		boolean found = false;

		if(preset != null && preset.colors != null)
			for(AnchorGlowColorRule rule : preset.colors)
			{
				if(!isRenderableBloomRule(rule))
					continue;

				final int value = spread
					? rule.effectiveBloomSpread()
					: rule.effectiveBloomThickness();
				selectedValue = found ? Math.max(selectedValue, value) : value;
				found = true;
			}

		return spread ? clamp(selectedValue, 1, 100) : clamp(selectedValue, 1, 300);
	}

	/**
	 * The single filter shared by grouping, clustering and the shape-value helpers, so a rule is
	 * either counted everywhere or nowhere.
	 */
	private static boolean isRenderableBloomRule(AnchorGlowColorRule rule)
	{
		return rule != null && rule.enabled && rule.bloomEnabled
			&& rule.effectiveBloomThreshold() > 0
			&& rule.effectiveBloomStrength() > 0
			&& rule.effectiveBloomSpread() > 0
			&& rule.effectiveBloomThickness() > 0;
	}

	private static int clamp(int value, int min, int max)
	{
		return Math.max(min, Math.min(max, value));
	}

	/**
	 * Each model is placed relative to the camera position and drawn with the fixed light value
	 * 15728880 through the given provider, which in this class is always FORCED_PROVIDER.
	 */
	private static void renderAnchors(java.util.List<AnchorRenderEntry> anchors,
		class_243 cameraPos, class_776 blockRenderManager, class_4597 provider)
	{
		for(AnchorRenderEntry anchor : anchors)
		{
			final double x = anchor.pos().method_10263() - cameraPos.field_1352;
			final double y = anchor.pos().method_10264() - cameraPos.field_1351;
			final double z = anchor.pos().method_10260() - cameraPos.field_1350;
			renderAnchorModel(blockRenderManager, anchor.state(), provider, MATRICES, x, y, z,
				15728880);
		}
	}

	/**
	 * The buffer is fetched once for the layer and shared by all anchors, so the quads of every
	 * anchor go into it.
	 */
	private static void renderAnchorsWithWorldCulling(class_638 world,
		java.util.List<AnchorRenderEntry> anchors, class_243 cameraPos,
		class_776 blockRenderManager, class_1921 layer)
	{
		final class_4588 consumer = CONSUMERS.getBuffer(layer);
		FORCED_PROVIDER.setForced(layer);
		for(AnchorRenderEntry anchor : anchors)
		{
			final double x = anchor.pos().method_10263() - cameraPos.field_1352;
			final double y = anchor.pos().method_10264() - cameraPos.field_1351;
			final double z = anchor.pos().method_10260() - cameraPos.field_1350;
			renderAnchorModelWithWorldCulling(world, blockRenderManager, anchor.pos(),
				anchor.state(), consumer, MATRICES, x, y, z, cameraPos);
		}
	}

	/**
	 * The push and pop bracket the translation, so the next anchor starts from the untranslated
	 * stack.
	 */
	private static void renderAnchorModel(class_776 blockRenderManager, class_2680 state,
		class_4597 provider, class_4587 matrices,
		double x, double y, double z, int light)
	{
		matrices.method_22903();
		matrices.method_22904(x, y, z);
		blockRenderManager.method_3353(state, matrices, provider, light,
			class_4608.field_21444);
		matrices.method_22909();
	}

	private static boolean hasAdjacentCullableOccluder(class_638 world, class_2338 pos,
		class_2680 state)
	{
		for(class_2350 direction : class_2350.values())
			if(!class_2248.method_9607(state, world, pos, direction, pos.method_10093(direction)))
				return true;
		return false;
	}

	private static void renderAnchorModelWithWorldCulling(class_638 world,
		class_776 blockRenderManager, class_2338 pos, class_2680 state,
		class_4588 consumer, class_4587 matrices,
		double x, double y, double z, class_243 cameraPos)
	{
		// Reseeding right before method_3349 and the quad lookups keeps this position's quads the
		// same on every call.
		MODEL_RANDOM.method_43052(state.method_26190(pos));
		final class_1087 model = blockRenderManager.method_3349(state);
		matrices.method_22903();
		matrices.method_22904(x, y, z);
		final class_4587.class_4665 entry = matrices.method_23760();
		// view runs from the block center toward the camera, and shouldDrawBloomDirection compares
		// it with each face direction.
		final class_243 view = cameraPos.method_1023(
			pos.method_10263() + 0.5,
			pos.method_10264() + 0.5,
			pos.method_10260() + 0.5);

		for(class_2350 direction : class_2350.values())
		{
			if(!shouldDrawBloomDirection(world, pos, state, direction, view))
				continue;

			for(class_777 quad : model.method_4707(state, direction, MODEL_RANDOM))
				consumer.method_22919(entry, quad, 1.0F, 1.0F, 1.0F, 1.0F,
					15728880, class_4608.field_21444);
		}

		// Quads fetched with a null direction are not tied to any face and are always drawn,
		// without the culling tests.
		for(class_777 quad : model.method_4707(state, null, MODEL_RANDOM))
			consumer.method_22919(entry, quad, 1.0F, 1.0F, 1.0F, 1.0F,
				15728880, class_4608.field_21444);
		matrices.method_22909();
	}

	// Draws a face only if it is not culled by a neighbour and faces the camera
	private static boolean shouldDrawBloomDirection(class_638 world, class_2338 pos,
		class_2680 state, class_2350 direction, class_243 view)
	{
		if(!class_2248.method_9607(state, world, pos, direction, pos.method_10093(direction)))
			return false;

		// The three direction components are weighted by the view components; the result must
		// exceed 0.012, so faces seen exactly edge-on, with a result of zero, are skipped as well
		// as those turned away.
		final double faceDot = view.field_1352 * direction.method_10148()
			+ view.field_1351 * direction.method_10164()
			+ view.field_1350 * direction.method_10165();
		return faceDot > 0.012;
	}

	/**
	 * Keeps the block state read during collection, so drawing uses that state even if the world
	 * changes later in the frame.
	 */
	private record AnchorRenderEntry(class_2338 pos, class_2680 state)
	{}

	/**
	 * Record equality makes every rule with the same clamped spread and thickness share one map
	 * entry and its batches.
	 */
	private record BloomGroupKey(int spread, int thickness)
	{}

	/**
	 * spread and thickness drive the fast single pass and seed maxPlanSpread; groups is the shared
	 * CACHED_BLOOM_GROUPS map.
	 */
	private record CompiledBloomPlan(int spread, int thickness, boolean fastSinglePass,
		LinkedHashMap<BloomGroupKey, java.util.ArrayList<java.util.ArrayList<AnchorGlowColorRule>>> groups)
	{
		private static CompiledBloomPlan empty()
		{
			return new CompiledBloomPlan(1, 100, false, new LinkedHashMap<>());
		}
	}

	private record BloomBuildResult(
		LinkedHashMap<BloomGroupKey, java.util.ArrayList<java.util.ArrayList<AnchorGlowColorRule>>> groups,
		int renderableColors, int thicknessGroupedColors, int spreadGroupedColors)
	{}

	/**
	 * The max edges are exclusive in effect: configureBloomRegions takes maxX − minX as the width.
	 * valid distinguishes a real rectangle from invalid(), whose coordinates are all zero.
	 */
	private record LocalBloomRect(int minX, int minY, int maxX, int maxY, boolean valid)
	{
		private static LocalBloomRect invalid()
		{
			return new LocalBloomRect(0, 0, 0, 0, false);
		}

		/**
		 * Returns the bounding box of both rectangles clamped to the target and always marked
		 * valid, even when other is not.
		 */
		private LocalBloomRect merge(LocalBloomRect other, int width, int height)
		{
			return new LocalBloomRect(clamp(Math.min(minX, other.minX()), 0, width),
				clamp(Math.min(minY, other.minY()), 0, height),
				clamp(Math.max(maxX, other.maxX()), 0, width),
				clamp(Math.max(maxY, other.maxY()), 0, height), true);
		}
	}

	/**
	 * Keeps running strength-weighted sums, with each strength floored at 1, so thickness() and
	 * color() return the current weighted means and change as rules are added. weight and
	 * colorWeight always grow together. Rules with thickness 100 at strength 1 and 160 at strength
	 * 3 give round(580 / 4) = 145.
	 */
	private static final class ThicknessMergeCluster
	{
		private final int spread;
		private final java.util.ArrayList<AnchorGlowColorRule> rules = new java.util.ArrayList<>();
		private long thicknessWeight;
		private long colorWeight;
		private long red;
		private long green;
		private long blue;
		private long weight;

		private ThicknessMergeCluster(int spread)
		{
			this.spread = spread;
		}

		private void add(AnchorGlowColorRule rule)
		{
			final int ruleWeight = Math.max(1, rule.effectiveBloomStrength());
			rules.add(rule);
			thicknessWeight += (long)rule.effectiveBloomThickness() * ruleWeight;
			red += (long)((rule.color >> 16) & 0xFF) * ruleWeight;
			green += (long)((rule.color >> 8) & 0xFF) * ruleWeight;
			blue += (long)(rule.color & 0xFF) * ruleWeight;
			weight += ruleWeight;
			colorWeight += ruleWeight;
		}

		private boolean contains(AnchorGlowColorRule rule)
		{
			return rules.contains(rule);
		}

		private int size()
		{
			return rules.size();
		}

		private int spread()
		{
			return spread;
		}

		/**
		 * An empty cluster reports 100; otherwise the rounded mean is clamped to 1..300.
		 */
		private int thickness()
		{
			if(weight <= 0L)
				return 100;
			return clamp(Math.round((float)thicknessWeight / weight), 1, 300);
		}

		/**
		 * Each channel mean is rounded and clamped to 0..255, then packed back into the low 24
		 * bits; an empty cluster gives 0.
		 */
		private int color()
		{
			if(colorWeight <= 0L)
				return 0;

			final int r = clamp(Math.round((float)red / colorWeight), 0, 255);
			final int g = clamp(Math.round((float)green / colorWeight), 0, 255);
			final int b = clamp(Math.round((float)blue / colorWeight), 0, 255);
			return (r << 16) | (g << 8) | b;
		}
	}

	/**
	 * Same running weighted sums as ThicknessMergeCluster but over effective spread, with no fixed
	 * spread of its own; its spread() moves toward heavier rules as they join.
	 */
	private static final class SpreadMergeCluster
	{
		private final java.util.ArrayList<AnchorGlowColorRule> rules = new java.util.ArrayList<>();
		private long spreadWeight;
		private long colorWeight;
		private long red;
		private long green;
		private long blue;
		private long weight;

		private void add(AnchorGlowColorRule rule)
		{
			final int ruleWeight = Math.max(1, rule.effectiveBloomStrength());
			rules.add(rule);
			spreadWeight += (long)rule.effectiveBloomSpread() * ruleWeight;
			red += (long)((rule.color >> 16) & 0xFF) * ruleWeight;
			green += (long)((rule.color >> 8) & 0xFF) * ruleWeight;
			blue += (long)(rule.color & 0xFF) * ruleWeight;
			weight += ruleWeight;
			colorWeight += ruleWeight;
		}

		private boolean contains(AnchorGlowColorRule rule)
		{
			return rules.contains(rule);
		}

		private int size()
		{
			return rules.size();
		}

		/**
		 * An empty cluster reports 32; otherwise the rounded strength-weighted mean is clamped to
		 * 1..100.
		 */
		private int spread()
		{
			if(weight <= 0L)
				return 32;
			return clamp(Math.round((float)spreadWeight / weight), 1, 100);
		}

		private int color()
		{
			if(colorWeight <= 0L)
				return 0;

			final int r = clamp(Math.round((float)red / colorWeight), 0, 255);
			final int g = clamp(Math.round((float)green / colorWeight), 0, 255);
			final int b = clamp(Math.round((float)blue / colorWeight), 0, 255);
			return (r << 16) | (g << 8) | b;
		}
	}

	// Hands out the forced layer's buffer no matter which layer is requested
	private static final class ForcedRenderLayerProvider implements class_4597
	{
		private final class_4597 delegate;
		/**
		 * Stays null until the first setForced call; render() sets it before every draw that goes
		 * through this provider.
		 */
		private class_1921 forced;

		private ForcedRenderLayerProvider(class_4597 delegate)
		{
			this.delegate = delegate;
		}

		private void setForced(class_1921 forced)
		{
			this.forced = forced;
		}

		@Override
		public class_4588 getBuffer(class_1921 layer)
		{
			// The requested layer is ignored on purpose, so block models draw their quads into
			// whichever layer was forced.
			return delegate.getBuffer(forced);
		}
	}
}
