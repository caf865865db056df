#!/usr/bin/env python3
# Writes the placeholder PNGs of src/main/res/drawable: one solid rectangle each, sized and coloured from the
# table below (a name not in it: 32x32, colour from the name's hash). Usage: python3 build/placeholders.py
import colorsys, hashlib, os, struct, zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'res', 'drawable')

# name -> (width, height, '#[aa]rrggbb' or None for the hashed colour)
TABLE = {}


def group(names, w, h, colour=None):
	for n in names.split():
		TABLE[n] = (w, h, colour)


def hashed(name):
	d = hashlib.md5(name.encode()).digest()
	r, g, b = colorsys.hsv_to_rgb(d[0] / 255.0, 0.55, 0.80)
	return '#%02x%02x%02x' % (int(r * 255), int(g * 255), int(b * 255))


# avatars and heads
group('head head_larger liebiao_touxiang touxiang_def', 48, 48, '#8fa6bf')
group('chat_head', 48, 48, '#b0b0b0')
group('defaultplayer', 48, 48, '#6f8fb0')
group('need_add', 48, 48, '#5cb85c')
# guide and login pages, picture stand-ins
for i, c in enumerate(['#e05a4f', '#e8902c', '#3f7fc4', '#6aa52e']):
	group('i0%d' % (i + 1), 48, 80, c)
for i, c in enumerate(['#2a9d8f', '#8e5bb5', '#c4573f']):
	group('login_%d' % (i + 1), 48, 80, c)
group('pos juzhao', 48, 64, '#c8c8c8')
group('no_pic', 48, 64, '#dcdcdc')
# recording volume, light to dark green
for i in range(1, 8):
	group('amp%d' % i, 24, 32, '#%02x%02x%02x' % (200 - i * 22, 240 - i * 12, 200 - i * 22))
# rank digits: big and small, one hue per digit
for d in range(10):
	r, g, b = colorsys.hsv_to_rgb(d / 10.0, 0.6, 0.85)
	c = '#%02x%02x%02x' % (int(r * 255), int(g * 255), int(b * 255))
	group('nb_%d' % d, 24, 32, c)
	group('ns_%d' % d, 16, 24, c)
# star ratings, brighter gold for more stars
for n, c in [('xin_80', '#c9a227'), ('xin_85', '#d6ad2b'), ('xin_90', '#e3b830'), ('xin_95', '#f0c435'), ('xin_10', '#ffd23a')]:
	group(n, 64, 12, c)
# gender, accounts
group('woman female sex_gril', 24, 24, '#f06292')
group('man male sex_man', 24, 24, '#4a90d9')
group('sex_down eiz', 16, 16, '#888888')
group('weibo_small', 20, 20, '#e6162d')
group('qq_small', 20, 20, '#12b7f5')
group('wb', 48, 48, '#e6162d')
group('renzheng', 20, 20, '#f5a623')
# voice recording
group('voice_rcd_btn_nor', 96, 40, '#dddddd')
group('voice_rcd_btn_pressed', 96, 40, '#9e9e9e')
group('voice_rcd_cancel_bg', 64, 64, '#80000000')
group('voice_rcd_cancel_bg_focused', 64, 64, '#c0c0392b')
# players: record, stop, play, pause
group('lu', 32, 32, '#d9534f')
group('ting hydrangea_myball_pause player_zanting', 32, 32, '#555555')
group('bo lu_bof bofang_bofang', 32, 32, '#4caf50')
# switches and marks: on / off, chosen / not chosen
group('s1', 48, 24, '#4caf50')
group('s2', 48, 24, '#bdbdbd')
group('choosed down_d', 24, 24, '#ff6a00')
group('choose_bg down_x', 24, 24, '#eeeeee')
group('swipe_xh', 64, 64, '#e53935')
group('swipe_bxh', 64, 64, '#757575')
# sliding menu shadow, highlighted menu row, floating icon, app icons
group('shadow', 16, 16, '#40000000')
group('menu_bg', 48, 48, '#ffe0cc')
group('xh', 48, 48, '#ff3d3d')
group('ic_launcher bale_white logo', 48, 48, '#ff6a00')
group('qidong', 48, 80, '#ffb074')
group('geren_bg', 48, 32, '#7e9cc0')
# title bars, arrows, quick action popup arrows (the popup's colour)
group('back', 24, 24, '#444444')
group('grey_arrow arrow', 12, 20, '#aaaaaa')
group('arrow_up arrow_down', 16, 8, '#333333')
group('gengduo', 24, 24, '#777777')
# grey (unbound) accounts, login
group('qq_small_gary weibo_small_gary', 20, 20, '#cccccc')
group('qq', 48, 48, '#12b7f5')
# small marks beside texts
group('little_heart liebiao_xin user_detail_xin', 16, 16, '#e53935')
group('liebiao_xinfeng', 16, 16, '#64b5f6')
group('liebiao_fenxiang', 16, 16, '#81c784')
group('ren', 16, 16, '#9e9e9e')
group('renzheng_1', 20, 20, '#f5c06b')
group('selected zhi_dui', 20, 20, '#4caf50')
group('recommend_hot', 24, 16, '#ff3d00')
# like / dislike buttons
group('photo_like', 48, 48, '#e53935')
group('photo_dislike', 48, 48, '#757575')
# voice: hints, cancel, play frames (idle, playing)
group('voice_rcd_hint', 64, 64, '#4a90d9')
group('voice_to_short', 64, 64, '#f5a623')
group('rcd_cancel_icon', 32, 32, '#c0392b')
group('left_1 right_1', 16, 20, '#a5d6a7')
group('left_2 right_2', 16, 20, '#66bb6a')
group('left_3 right_3', 16, 20, '#666666')


def png(path, w, h, colour):
	c = colour.lstrip('#')
	if len(c) == 6:
		c = 'ff' + c
	a, rgb = int(c[:2], 16), bytes.fromhex(c[2:])
	raw = b''.join(b'\0' + (rgb + bytes([a])) * w for _ in range(h))

	def chunk(t, d):
		return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
	data = (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0))
		+ chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))
	with open(path, 'wb') as f:
		f.write(data)


# every drawable shown as a picture; selectors and shapes are XML files beside them
NAMES = '''
activity addicon amp1 amp2 amp3 amp4 amp5 amp6 amp7 bale_white bo bofang_bofang chat_head choose_bg choosed
defaultplayer down_d down_x eiz female foot_pinglun friends geren head head_larger hydrangea_myball_pause
i01 i02 i03 i04 ic_launcher ico_wu juzhao liebiao_touxiang login_1 login_2 login_3 lu lu_bof male man menu_bg
nb_0 nb_1 nb_2 nb_3 nb_4 nb_5 nb_6 nb_7 nb_8 nb_9 need_add no_pic ns_0 ns_1 ns_2 ns_3 ns_4 ns_5 ns_6 ns_7 ns_8 ns_9
player_zanting pos qq_small rank renzheng s1 s2 search setting sex_down sex_gril sex_man shadow shanchu_n shezhi
swipe_bxh swipe_xh ting tingpian touxiang_def tuijian vedio voice_rcd_btn_nor voice_rcd_btn_pressed
voice_rcd_cancel_bg voice_rcd_cancel_bg_focused wb weibo_small weidianying woman xh xiangji xin_10 xin_80 xin_85
xin_90 xin_95 xiugai zhanghu zhaopian zongyi zongyi2
amount arrow arrow_down arrow_up back button_download button_share del gengduo geren_bg grey_arrow jindu left_3
left_menu left_1 left_2 liebiao_fenxiang liebiao_xin liebiao_xinfeng little_heart logo photo_dislike photo_like qidong qq
qq_small_gary rcd_cancel_icon recommend_hot ren renzheng_1 right_1 right_2 right_3 selected shijian shoucang swipe_i
swipe_x swipe_xi user_detail_xin voice_rcd_hint voice_to_short weibo_small_gary yanyuan_right zhi_dui
'''

if __name__ == '__main__':
	os.makedirs(OUT, exist_ok=True)
	for n in NAMES.split():
		w, h, c = TABLE.get(n, (32, 32, None))
		png(os.path.join(OUT, n + '.png'), w, h, c or hashed(n))
