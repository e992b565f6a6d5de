#!/usr/bin/env python3
"""Makes the game's deal data:
- src/main/assets/gleveldb3: the SQLite database WinDealDB reads. Table level holds 10000 deals, each
  with a solution that wins it in draw one; levelRandom holds 10000 random decks; lvlStar maps the ids
  1..10000 of WinDealDB.randomStarLvls to levelRandom ids with a star (1 hardest .. 5 easiest).
- stubs/gameserver/deals.txt: deals for the game-server stand-in, each with a draw-one and a draw-three
  solution.
It holds its own Klondike solver and a verifier that replays every emitted solution (after packing and
unpacking it the way WinDealDB does) and asserts the deal is won. Deterministic: fixed seed.
Usage: python3 scripts/make_deals.py   (standard library only; takes about 15 minutes)

Board: a deck is cards[0..51] in Deck.decodeDeck order. Row r = 0..6 deals one card to each pile
p = r..6, face up when p == r; cards[28..51] go onto the stock in order, so cards[51] is drawn first.
Piles in solutions: 0-6 tableau, 7-10 foundations, 11 waste, 12 stock; a move is three hex digits
from, to, count. "CB<n>" taps the stock (n cards turned; "CB0" turns the waste back over).
"""
import os, random, sqlite3, sys

SEED = 20240607
N_LEVEL, N_RANDOM, N_SERVER = 10000, 10000, 100
STAR_RANGES = [(1, 3365), (3366, 5305), (5306, 7415), (7416, 9553), (9554, 10000)]  # WinDealDB.randomStarLvls
NODE_LIMIT, RETRY_LIMIT = 3000, 1000   # search nodes per deal; per retry with fewer recycles
sys.setrecursionlimit(20000)   # the search recurses once per node
TOP = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
RANK_CH = "_123456789TJQK"

# A card is an int (rank << 2) | (suit - 1); suits 1 clubs, 2 diamonds, 3 hearts, 4 spades.
def rank(c): return c >> 2
def suit(c): return (c & 3) + 1
def red(c): return (c & 3) in (1, 2)
def fits(c, onto): return rank(onto) == rank(c) + 1 and red(onto) != red(c)

def new_deck(rng):
    cards = [(r << 2) | s for s in range(4) for r in range(1, 14)]
    rng.shuffle(cards)
    return cards

def deck104(cards): return "".join(RANK_CH[rank(c)] + str(suit(c)) for c in cards)
def move(f, t, n): return "%X%X%X" % (f, t, n)

def deal(cards):
    piles, k = [[] for _ in range(7)], 0
    for r in range(7):
        for p in range(r, 7):
            piles[p].append(cards[k])
            k += 1
    return piles, cards[28:]   # piles bottom..top (top is face up); stock bottom..top

# ---------------------------------------------------------------------------------------------
# Solver. State: tab = 7 (down, up) tuples; fnd = top rank per suit; slot = foundation index
# (0..3) per suit; talon T = waste + stock in draw order (T[:p] is the waste, T[p-1] its top).

def full_pass(n, p, draw):
    """The taps that turn the rest of the stock, then turn the waste back over."""
    taps = []
    while p < n:
        taps.append(move(12, 11, min(draw, n - p)))
        p += min(draw, n - p)
    return taps + [move(12, 11, 0)]

def talon_reach(T, p, draw):
    """Yields (i, taps, recycles): taps are the stock moves that make T[i] the waste top."""
    n, seen = len(T), set()
    def run(q, taps, rec):
        while q < n:
            k = min(draw, n - q)
            taps = taps + [move(12, 11, k)]
            q += k
            if q - 1 not in seen:
                seen.add(q - 1)
                yield q - 1, taps, rec
    if p > 0:
        seen.add(p - 1)
        yield p - 1, [], 0
    yield from run(p, [], 0)
    if p > 0:
        yield from run(0, full_pass(n, p, draw), 1)

def solve(cards, draw, limit=NODE_LIMIT, recycles=99):
    """Depth-first search with at most `recycles` recycles of the waste. Returns (solution moves,
    most foundation cards reached); the moves are None when none was found within `limit` nodes."""
    piles, stock = deal(cards)
    tab0 = tuple((tuple(pl[:-1]), (pl[-1],)) for pl in piles)
    seen, path, stats = {}, [], {"nodes": 0, "best": 0}

    def after_take(pile, k):          # pile with its up cards from k on removed; flips a new top
        down, up = pile
        if k > 0: return (down, up[:k])
        return (down[:-1], (down[-1],)) if down else ((), ())

    def to_fnd(fnd, slot, c):
        s = c & 3
        fnd = fnd[:s] + (fnd[s] + 1,) + fnd[s + 1:]
        if slot[s] < 0:
            slot = slot[:s] + (min(set(range(4)) - set(slot)),) + slot[s + 1:]
        return fnd, slot

    def safe(fnd, c):
        r = rank(c)
        opp = (fnd[0], fnd[3]) if red(c) else (fnd[1], fnd[2])
        return fnd[c & 3] == r - 1 and (r <= 2 or r <= min(opp) + 1)

    def dfs(tab, fnd, slot, T, p, left):
        mark = len(path)
        moved = True
        while moved:                   # safe moves to the foundations first, without branching
            moved = False
            for i in range(7):
                up = tab[i][1]
                if up and safe(fnd, up[-1]):
                    fnd, slot = to_fnd(fnd, slot, up[-1])
                    path.append(move(i, 7 + slot[up[-1] & 3], 1))
                    tab = tab[:i] + (after_take(tab[i], len(up) - 1),) + tab[i + 1:]
                    moved = True
            if p > 0 and safe(fnd, T[p - 1]):
                c = T[p - 1]
                fnd, slot = to_fnd(fnd, slot, c)
                path.append(move(11, 7 + slot[c & 3], 1))
                T, p = T[:p - 1] + T[p:], p - 1
                moved = True
        total = sum(fnd)
        stats["best"] = max(stats["best"], total)
        if total == 52:
            return True
        key = (tuple(sorted(tab)), fnd, T, p)
        if seen.get(key, -1) >= left or stats["nodes"] >= limit:
            del path[mark:]
            return False
        seen[key] = left
        stats["nodes"] += 1
        cands = []                     # (priority, moves, state)
        empty = [j for j in range(7) if not tab[j][1]]
        for i in range(7):
            down, up = tab[i]
            if not up: continue
            top = up[-1]
            if fnd[top & 3] == rank(top) - 1:
                f, s = to_fnd(fnd, slot, top)
                reveal = len(up) == 1 and down
                cands.append(((0 if reveal else 3, 0), [move(i, 7 + s[top & 3], 1)],
                              (tab[:i] + (after_take(tab[i], len(up) - 1),) + tab[i + 1:], f, s, T, p, left)))
            for j in range(7):
                if j == i: continue
                if tab[j][1]:
                    k = rank(up[0]) - rank(tab[j][1][-1]) + 1
                    if not (0 <= k < len(up) and fits(up[k], tab[j][1][-1])): continue
                    if k == 0: prio = (1, -len(down)) if down else (4, 0)
                    elif fnd[up[k - 1] & 3] == rank(up[k - 1]) - 1: prio = (5, 0)
                    else: continue
                elif j == empty[0] and rank(up[0]) == 13 and down:
                    k, prio = 0, (1, -len(down))
                else: continue
                nt = list(tab)
                nt[i], nt[j] = after_take(tab[i], k), (tab[j][0], tab[j][1] + up[k:])
                cands.append((prio, [move(i, j, len(up) - k)], (tuple(nt), fnd, slot, T, p, left)))
        for i, taps, rec in talon_reach(T, p, draw):
            if rec > left: continue
            c, nT = T[i], T[:i] + T[i + 1:]
            prio = (2, rec * 100 + len(taps))
            if fnd[c & 3] == rank(c) - 1:
                f, s = to_fnd(fnd, slot, c)
                cands.append((prio, taps + [move(11, 7 + s[c & 3], 1)], (tab, f, s, nT, i, left - rec)))
            for j in range(7):
                if (tab[j][1] and fits(c, tab[j][1][-1])) or (empty and j == empty[0] and rank(c) == 13):
                    nt = tab[:j] + ((tab[j][0], tab[j][1] + (c,)),) + tab[j + 1:]
                    cands.append((prio, taps + [move(11, j, 1)], (nt, fnd, slot, nT, i, left - rec)))
        for s in range(4):             # foundation to tableau, when a buried card could then follow it
            r = fnd[s]
            if r < 3: continue
            c = (r << 2) | s
            wanted = [d for d in T if rank(d) == r - 1 and red(d) != red(c)]
            wanted += [pl[1][0] for pl in tab if pl[0] and rank(pl[1][0]) == r - 1 and red(pl[1][0]) != red(c)]
            if not wanted: continue
            f = fnd[:s] + (r - 1,) + fnd[s + 1:]
            for j in range(7):
                if tab[j][1] and fits(c, tab[j][1][-1]):
                    nt = tab[:j] + ((tab[j][0], tab[j][1] + (c,)),) + tab[j + 1:]
                    cands.append(((6, 0), [move(7 + slot[s], j, 1)], (nt, f, slot, T, p, left)))
        cands.sort(key=lambda x: x[0])
        base = len(path)
        for _, moves, state in cands:
            path.extend(moves)
            if dfs(*state): return True
            del path[base:]
        del path[mark:]
        return False

    ok = dfs(tab0, (0, 0, 0, 0), (-1, -1, -1, -1), tuple(reversed(stock)), 0, recycles)
    return (list(path) if ok else None), stats["best"]

# ---------------------------------------------------------------------------------------------
# Verifier: replays a solution with the board rules, independent of the solver.

def verify(cards, moves, draw):
    piles, stock = deal(cards)
    tab = [[[c, i == len(pl) - 1] for i, c in enumerate(pl)] for pl in piles]   # [card, face up]
    fnd, waste, stock = [[] for _ in range(4)], [], list(stock)

    def to_tab(j, run):
        assert 0 <= j < 7
        dest = tab[j]
        if dest:
            assert dest[-1][1] and fits(run[0], dest[-1][0]), "tableau rule"
        else:
            assert rank(run[0]) == 13, "empty pile takes a King"
        dest.extend([c, True] for c in run)

    def to_fnd(t, c):
        assert 7 <= t <= 10
        f = fnd[t - 7]
        assert (not f and rank(c) == 1) or (f and suit(f[-1]) == suit(c) and rank(f[-1]) == rank(c) - 1), "foundation rule"
        f.append(c)

    for m in moves:
        f, t, n = (int(x, 16) for x in m)
        if f == 12:
            assert t == 11
            if stock:
                assert n == min(draw, len(stock))
                for _ in range(n): waste.append(stock.pop())
            else:
                assert n == 0 and waste
                stock, waste = waste[::-1], []
        elif f == 11:
            assert n == 1 and waste
            c = waste.pop()
            to_tab(t, [c]) if t < 7 else to_fnd(t, c)
        elif f < 7:
            pile = tab[f]
            assert 1 <= n <= len(pile) and all(up for _, up in pile[-n:])
            run = [c for c, _ in pile[-n:]]
            assert all(fits(a, b) for b, a in zip(run, run[1:])), "run"
            if t < 7: assert t != f; to_tab(t, run)
            else: assert n == 1; to_fnd(t, run[0])
            del pile[-n:]
            if pile: pile[-1][1] = True
        else:
            assert 7 <= f <= 10 and t < 7 and n == 1 and fnd[f - 7]
            to_tab(t, [fnd[f - 7].pop()])
    assert sum(map(len, fnd)) == 52, "not won"

# ---------------------------------------------------------------------------------------------
# Packing as WinDealDB expects (inverse of its deckDecode / solutionDecode), and ports of those two.

def pack_deck(cards): return "".join(chr((rank(c) << 4) | suit(c)) for c in cards)

def pack_solution(moves):
    mv = "".join(chr((int(m[0], 16) << 4) | int(m[1], 16)) for m in moves)
    cnt = [int(m[2], 16) for m in moves]
    if len(cnt) % 2: cnt.append(cnt[-1])
    s = mv + "".join(chr((a << 4) | b) for a, b in zip(cnt[::2], cnt[1::2]))
    assert "\0" not in s
    return s

D_ARR = ["", "1", "2", "3", "4", "5", "6", "7", "8", "9", "T", "J", "Q", "K"]
S_ARR = "0123456789ABCDEF"

def deck_decode(enc):               # WinDealDB.deckDecode
    return "".join(D_ARR[(ord(enc[i]) >> 4) & 15] + D_ARR[ord(enc[i]) & 15] for i in range(52))

def solution_decode(enc):           # WinDealDB.solutionDecode
    mv, cnt = enc[:len(enc) * 2 // 3], enc[len(enc) * 2 // 3:]
    out = ""
    for i, ch in enumerate(mv):
        c = ord(cnt[i // 2])
        out += S_ARR[(ord(ch) >> 4) & 15] + S_ARR[ord(ch) & 15] + S_ARR[(c >> 4) & 15 if i % 2 == 0 else c & 15]
    return out

def parse104(d):
    return [(RANK_CH.index(d[i]) << 2) | (int(d[i + 1]) - 1) for i in range(0, 104, 2)]

def triples(s): return [s[i:i + 3] for i in range(0, len(s), 3)]

# ---------------------------------------------------------------------------------------------

def solution(cards, draw):
    """A solution, then retries allowing fewer recycles while they succeed; None if unsolved."""
    sol = solve(cards, draw)[0]
    while sol and "CB0" in sol:
        fewer = solve(cards, draw, RETRY_LIMIT, sol.count("CB0") - 1)[0]
        if not fewer: break
        sol = fewer
    return sol

def suit_perms():
    """The 8 suit permutations that keep colours consistent: swap the black suits, the red suits,
    and/or the colours."""
    out = []
    for b in (0, 1):
        for r in (0, 1):
            for x in (0, 1):
                m = [0, 1, 2, 3]
                if b: m[0], m[3] = m[3], m[0]
                if r: m[1], m[2] = m[2], m[1]
                if x: m = [m[1], m[0], m[3], m[2]]
                out.append(m)
    return out

def main():
    rng = random.Random(SEED)
    # Solved base deals in draw one; the first of them also solvable in draw three go to the server.
    base, server, tried = [], [], 0
    while len(base) * 8 < N_LEVEL:
        cards = new_deck(rng)
        tried += 1
        sol = solution(cards, 1)
        if sol is None: continue
        base.append((cards, sol))
        if len(server) < N_SERVER:
            sol3 = solution(cards, 3)
            if sol3: server.append((cards, sol, sol3))
        if len(base) % 100 == 0: print("solved %d of %d tried, server %d" % (len(base), tried, len(server)), flush=True)
    levels = [([p[c & 3] | (c & ~3) for c in cards], sol) for cards, sol in base for p in suit_perms()][:N_LEVEL]
    rng.shuffle(levels)
    randoms = [new_deck(rng) for _ in range(N_RANDOM)]
    # Star by how far a short search gets: fewest foundation cards = star 1 (hardest); among
    # the decks it wins, longer solutions rate harder.
    def ease(i):
        sol, best = solve(randoms[i], 1, 60)
        return best, -len(sol or []), i
    order = sorted(range(N_RANDOM), key=ease)
    print("rated random decks", flush=True)

    path = os.path.join(TOP, "src/main/assets/gleveldb3")
    os.makedirs(os.path.dirname(path), exist_ok=True)
    if os.path.exists(path): os.remove(path)
    db = sqlite3.connect(path)
    db.execute("create table level (id integer primary key, gid text not null, deck text not null, solution text not null, stepAvg integer)")
    db.execute("create table levelRandom (id integer primary key, deck text not null)")
    db.execute("create table lvlStar (id integer primary key, lvl integer not null, star integer not null)")
    db.executemany("insert into level values (?,?,?,?,?)",
                   [(i + 1, str(i + 1), pack_deck(c), pack_solution(s), len(s)) for i, (c, s) in enumerate(levels)])
    db.executemany("insert into levelRandom values (?,?)", [(i + 1, pack_deck(c)) for i, c in enumerate(randoms)])
    db.executemany("insert into lvlStar values (?,?,?)",
                   [(sid, order[sid - 1] + 1, star + 1)
                    for star, (lo, hi) in enumerate(STAR_RANGES) for sid in range(lo, hi + 1)])
    db.commit()
    db.execute("vacuum")
    # Read everything back and check it as the game would see it.
    for gid, deck, sol in db.execute("select gid, deck, solution from level order by id"):
        verify(parse104(deck_decode(deck)), triples(solution_decode(sol)), 1)
    assert [r[0] for r in db.execute("select id from level order by id")] == list(range(1, N_LEVEL + 1))
    decks = {deck_decode(d) for (d,) in db.execute("select deck from levelRandom")}
    assert len(decks) == N_RANDOM and all(sorted(parse104(d)) == sorted(new_deck(random.Random(0))) for d in decks)
    stars = list(db.execute("select id, lvl, star from lvlStar order by id"))
    assert [s[0] for s in stars] == list(range(1, 10001))
    assert all(1 <= lvl <= N_RANDOM and STAR_RANGES[star - 1][0] <= sid <= STAR_RANGES[star - 1][1] for sid, lvl, star in stars)
    db.close()

    out = os.path.join(TOP, "stubs/gameserver/deals.txt")
    os.makedirs(os.path.dirname(out), exist_ok=True)
    with open(out, "w") as f:
        f.write("# Deals for the game-server stand-in, made by scripts/make_deals.py: <gid> <deck104> <solution-draw1> <solution-draw3>\n")
        for gid, (cards, sol, sol3) in enumerate(server, 1):
            f.write("%d %s %s %s\n" % (gid, deck104(cards), "".join(sol), "".join(sol3)))
    lines = open(out).read().splitlines()[1:]
    assert len(lines) == N_SERVER
    for n, line in enumerate(lines, 1):
        gid, deck, sol, sol3 = line.split(" ")
        assert gid == str(n)
        verify(parse104(deck), triples(sol), 1)
        verify(parse104(deck), triples(sol3), 3)
    print("level %d rows from %d base deals (%d tried); server %d deals" % (len(levels), len(base), tried, len(server)))

if __name__ == "__main__":
    main()
